/*
 * Fills the shared ReportInfo and DownloadInitInfo singletons as a downloader would, with two
 * files fetched from two regions, then prints the base report, the full JSON report and a channel
 * lookup.
 */
package com.netease.download.reporter;

import com.netease.download.downloader.DownloadInitInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: fills one report as a downloader would and prints it.
 * Run with: mvn -q test -Dtest=ReportInfoExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReportInfoExample {
    @Test
    public void run() {
        ReportInfo report = ReportInfo.getInstance();
        report.mSessionid = "session-1";
        report.mOsName = "android";
        report.mTimeZone = "GMT+08:00";
        report.mNetWork = "wifi";
        report.mCliDnscheck = "correct";
        report.mDnsTime.put("dnstime.cn-east", 35L);
        report.mDnsTime.put("dnstime.us", 80L);
        report.mSvrIps.put("dl.svr.cn-east", new ArrayList<String>(Arrays.asList("10.0.0.1", "10.0.0.2")));
        report.mSvrIps.put("dl.svr.us", new ArrayList<String>(Arrays.asList("10.0.1.1")));
        // Keys take the form index!file!ip!channel. The channel's last dot-separated segment is
        // the region that the size is added to.
        report.mDlSize.put("1!a.zip!10.0.0.1!dl.cn-east", 5000000L);
        report.mDlSize.put("2!b.zip!10.0.1.1!dl.us", 3000000L);
        report.mDlTime.put("1!a.zip!10.0.0.1", 2000L);
        report.mDlTime.put("2!b.zip!10.0.1.1", 1500L);
        // Region and overall times are given directly under "dltime.<region>" and "overall". They
        // are not summed from the per-file entries.
        report.mDlTime.put("dltime.cn-east", 2000L);
        report.mDlTime.put("dltime.us", 1500L);
        report.mDlTime.put("overall", 3500L);
        report.mFileNum.put(KeyConst.KEY_TOTAL, 2);
        report.mFileNum.put(KeyConst.KEY_FINISH, 2);
        DownloadInitInfo.getInstances().mFileSize.put("a.zip", 5000000L);
        DownloadInitInfo.getInstances().mFileSize.put("b.zip", 3000000L);

        System.out.println("base report: " + report.getBaseInfo());
        System.out.println("full report: " + report);
        // The lookup returns the mSvrIps or mHttpdnsIps key whose list holds the IP, here
        // "dl.svr.us".
        System.out.println("channel of 10.0.1.1: " + report.getChannel("10.0.1.1"));
    }
}
