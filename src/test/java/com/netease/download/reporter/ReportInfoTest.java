/*
 * Robolectric tests that fix the JSON produced by the ReportInfo singleton. They cover base-report
 * rewriting, region key naming, per-file, per-region and overall size, time and speed, file
 * counts, failure handling, channel lookup and the singleton's lifecycle. setUp resets both
 * singletons before each test, because their state would otherwise carry over from one test to the
 * next.
 */
package com.netease.download.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.netease.download.downloader.DownloadInitInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {
    private ReportInfo report;

    @Before
    public void setUp() {
        // Clearing must come before fetching, because clear drops the instance and getInstance
        // then makes a new one. Fetching first would leave the test holding a stale object.
        ReportInfo.getInstance().clear();
        // Without this reset, sizes left by earlier tests would inflate total_size.
        DownloadInitInfo.getInstances().mFileSize.clear();
        report = ReportInfo.getInstance();
    }

    private static ArrayList<String> list(String... values) {
        return new ArrayList<String>(Arrays.asList(values));
    }

    /**
     * The full report is parsed from toString, so output that is not valid JSON fails the test.
     */
    private JSONObject full() throws Exception {
        return new JSONObject(report.toString());
    }

    @Test
    public void baseReport() throws Exception {
        report.mSessionid = "s1";
        report.mTimeZone = "GMT+08:00";
        report.mCliDnscheck = "correct";
        report.mLocalGwRtt = 12;
        JSONObject base = new JSONObject(report.getBaseInfo());
        assertEquals("s1", base.getString("sessionid"));
        assertEquals("+8", base.getString("timezone"));
        assertEquals(1, base.getInt("cli_dnscheck"));
        assertEquals(12, base.getInt("localgw_rtt"));
        // The base report leaves out the per-region maps.
        assertFalse(base.has("dns_time"));
    }

    @Test
    public void baseReportRules() throws Exception {
        report.mTimeZone = "GMT+8a:00";
        report.mCliDnscheck = "wrong";
        report.mAreaZone = "cn\\east";
        report.mOsName = "and/roid";
        JSONObject base = new JSONObject(report.getBaseInfo());
        // An hour that is not numeric comes out as "+100".
        assertEquals("+100", base.getString("timezone"));
        assertEquals(0, base.getInt("cli_dnscheck"));
        assertFalse(base.has("localgw_rtt"));
        assertFalse(base.has("localgw_loss"));
        // Backslashes are removed from areazone, but the slash in os_name is kept.
        assertEquals("cneast", base.getString("areazone"));
        assertEquals("and/roid", base.getString("os_name"));

        report.mTimeZone = "GMT-05:00";
        report.mCliDnscheck = "";
        base = new JSONObject(report.getBaseInfo());
        assertEquals("GMT-05:00", base.getString("timezone"));
        // An empty dnscheck is reported as 0, the same as any value other than "correct".
        assertEquals(0, base.getInt("cli_dnscheck"));
    }

    @Test
    public void fullReport() throws Exception {
        report.mSessionid = "s1";
        report.mDnsTime.put("dnstime.cn-east", 30L);
        report.mSvrIps.put("a.b.cn-east", list("10.0.0.1"));
        report.mUpdateSvrIps.add("10.0.9.9");
        report.mDlSize.put("1!a.zip!10.0.0.1!dl.cn-east", 4000L);
        report.mDlTime.put("1!a.zip!10.0.0.1", 2000L);
        report.mFileNum.put("total", 4);
        report.mFileNum.put("finish", 1);
        DownloadInitInfo.getInstances().mFileSize.put("a.zip", 4000L);
        DownloadInitInfo.getInstances().mFileSize.put("b.zip", 1000L);
        JSONObject json = full();
        assertEquals("s1", json.getString("sessionid"));
        // The total is 4000 + 1000, taken from DownloadInitInfo. It includes b.zip, which has no
        // dl_size entry.
        assertEquals(5000L, json.getLong("total_size"));
        assertEquals(30L, json.getJSONObject("dns_time").getLong("cn_east"));
        assertEquals("10.0.0.1", json.getJSONArray("cn_east_svrips").getString(0));
        assertEquals("10.0.9.9", json.getJSONArray("update_svrips").getString(0));
        assertEquals(4000L, json.getJSONObject("dl_size").getLong("overall"));
        // File names appear with the dot replaced by '!'. The speed is 4000 bytes / 2000 ms = 2.
        assertEquals(2, json.getJSONObject("dl_speed").getInt("a!zip"));
        assertEquals(2, json.getJSONObject("dl_speed_link_avg").getInt("a!zip"));
        // 1 finished file out of 4 gives 25.
        assertEquals(25, json.getInt("complete_rate"));
        // push_time is added even when the caller did not set it.
        assertTrue(json.getJSONObject("detect_data").has("push_time"));
    }

    @Test
    public void regionKeyNaming() throws Exception {
        // The region is the last dot-separated segment, with hyphens turned into underscores. A
        // key with no dot, such as "raw" or "short", is kept unchanged. Each map uses its own
        // pattern: <region>_svrips, httpdns_<region>_ips, <region>_slow_ips and
        // <region>_error_ips.
        report.mDnsTime.put("dnstime.cn", 10L);
        report.mDnsTime.put("raw", 11L);
        report.mHttpdnsTime.put("httpdnstime.us-west", 20L);
        report.mSvrIps.put("a.b.cn", list("1.1.1.1"));
        report.mSvrIps.put("short", list("1.1.1.2"));
        report.mHttpdnsIps.put("a.b.cn-east", list("2.2.2.2"));
        report.mHttpdnsIps.put("a.b.us", list("2.2.2.3"));
        report.mSlowIps.put("x.cn-east", list("3.3.3.3"));
        report.mSlowIps.put("x.us", list("3.3.3.4"));
        report.mErrorIps.put("x.cn-east", list("4.4.4.4"));
        report.mErrorIps.put("x.us", list("4.4.4.5"));
        JSONObject json = full();
        assertEquals(10L, json.getJSONObject("dns_time").getLong("cn"));
        assertEquals(11L, json.getJSONObject("dns_time").getLong("raw"));
        assertEquals(20L, json.getJSONObject("httpdns_time").getLong("us_west"));
        assertEquals("1.1.1.1", json.getJSONArray("cn_svrips").getString(0));
        assertEquals("1.1.1.2", json.getJSONArray("short").getString(0));
        assertEquals("2.2.2.2", json.getJSONArray("httpdns_cn_east_ips").getString(0));
        assertEquals("2.2.2.3", json.getJSONArray("httpdns_us_ips").getString(0));
        assertEquals("3.3.3.3", json.getJSONArray("cn_east_slow_ips").getString(0));
        assertEquals("3.3.3.4", json.getJSONArray("us_slow_ips").getString(0));
        assertEquals("4.4.4.4", json.getJSONArray("cn_east_error_ips").getString(0));
        assertEquals("4.4.4.5", json.getJSONArray("us_error_ips").getString(0));
    }

    @Test
    public void codeFiles() throws Exception {
        // Keys of the form code!file are grouped into retcode_<code>_files, keyed by file name
        // with the dot replaced by '!'.
        report.mRetcodeFiles.put("404!a.zip", list("10.0.0.1"));
        report.mRetcodeFiles.put("404!b.zip", list("10.0.0.2"));
        // A key without '!' is expected to be dropped from the output.
        report.mRetcodeFiles.put("nofile", list("10.0.0.3"));
        report.mErrcodeFiles.put("7", list("a.zip", "a.zip", "b.zip"));
        JSONObject json = full();
        JSONObject retcode = json.getJSONObject("retcode_404_files");
        assertEquals("10.0.0.1", retcode.getJSONArray("a!zip").getString(0));
        assertEquals("10.0.0.2", retcode.getJSONArray("b!zip").getString(0));
        assertFalse(json.toString().contains("nofile"));
        // The duplicate a.zip is expected to collapse, leaving 2 entries.
        assertEquals(2, json.getJSONArray("errcode_7_files").length());
    }

    @Test
    public void dlSizeTimeAndSpeed() throws Exception {
        // a.zip comes from two entries: 4,000,000 + 1,000,000 bytes in 1500 + 500 ms, which gives
        // 2500. b.zip has no channel segment, so its 3,000,000 bytes go to the "unknow" region.
        // The overall size is 8,000,000, and 8,000,000 / 3500 gives a truncated speed of 2285.
        report.mDlSize.put("1!a.zip!10.0.0.1!dl.cn-east", 4000000L);
        report.mDlSize.put("3!a.zip!10.0.0.2!dl.cn-east", 1000000L);
        report.mDlSize.put("2!b.zip!10.0.1.1", 3000000L);
        report.mDlTime.put("1!a.zip!10.0.0.1", 1500L);
        report.mDlTime.put("3!a.zip!10.0.0.2", 500L);
        report.mDlTime.put("2!b.zip!10.0.1.1", 1500L);
        report.mDlTime.put("dltime.cn-east", 2000L);
        report.mDlTime.put("unknow", 1500L);
        report.mDlTime.put("overall", 3500L);
        JSONObject json = full();
        assertPerFileRegionAndOverall(json.getJSONObject("dl_size"), 5000000, 3000000, 5000000, 3000000, 8000000);
        assertPerFileRegionAndOverall(json.getJSONObject("dl_time"), 2000, 1500, 2000, 1500, 3500);
        assertPerFileRegionAndOverall(json.getJSONObject("dl_speed"), 2500, 2000, 2500, 2000, 2285);
    }

    private static void assertPerFileRegionAndOverall(JSONObject json, long... values) throws Exception {
        String[] keys = {"a!zip", "b!zip", "cn_east", "unknow", "overall"};
        // Checking the exact key count ensures that no extra keys are emitted.
        assertEquals(json.toString(), keys.length, json.length());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], json.getLong(keys[i]));
        }
    }

    @Test
    public void fileCountsAndDetectData() throws Exception {
        report.mFileNum.put("total", 8);
        report.mFileNum.put("validate", 3);
        report.mFileNum.put("finish", 3);
        report.mDetectData.put("push_time", "mine");
        JSONObject json = full();
        // With a total of 8 and 3 each for validate and finish, transfer is 5.
        assertEquals(5, json.getJSONObject("filenum").getInt("transfer"));
        // 3 × 100 / 8 is 37.5, which truncates to 37.
        assertEquals(37, json.getInt("complete_rate"));
        // A push_time set by the caller is not overwritten.
        assertEquals("mine", json.getJSONObject("detect_data").getString("push_time"));

        report.mFileNum.clear();
        json = full();
        // With no counts, transfer is 0 and complete_rate is left out.
        assertEquals(0, json.getJSONObject("filenum").getInt("transfer"));
        assertFalse(json.has("complete_rate"));
    }

    @Test
    public void malformedKeyIsLoggedAndReportKeepsWhatWasBuilt() throws Exception {
        report.mSessionid = "s1";
        // A key with an empty region is expected to log an error and stop the build at dns_time.
        // Fields added earlier, such as the session id and log_test, stay in the report, while
        // dns_time and later sections such as dl_size are missing.
        report.mDnsTime.put("dnstime.", 5L);
        JSONObject json = full();
        assertEquals("s1", json.getString("sessionid"));
        assertTrue(json.has("log_test"));
        assertFalse(json.has("dns_time"));
        assertFalse(json.has("dl_size"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportInfo")) {
            logged |= item.type == Log.ERROR;
        }
        assertTrue(logged);

        report.mDnsTime.clear();
        // Unlike a malformed key, an exception thrown by a collection's iterator is expected to
        // propagate out of toString.
        report.mUpdateSvrIps = new ArrayList<String>() {
            @Override
            public Iterator<String> iterator() {
                throw new ConcurrentModificationException();
            }
        };
        try {
            report.toString();
            fail();
        } catch (ConcurrentModificationException expected) {
        }
        // Once the list is restored, both reports build again, so the earlier failure left no
        // lasting state.
        report.mUpdateSvrIps = list();
        assertEquals("s1", full().getString("sessionid"));
        assertEquals("s1", new JSONObject(report.getBaseInfo()).getString("sessionid"));
    }

    @Test
    public void channelLookup() {
        report.mSvrIps.put("a.b.cn", list("10.0.0.1"));
        report.mHttpdnsIps.put("a.b.us", list("10.0.0.1", "10.0.0.2"));
        assertEquals("a.b.cn", report.getChannel("10.0.0.1"));
        assertEquals("a.b.us", report.getChannel("10.0.0.2"));
        // An IP that is not in any list gives null.
        assertNull(report.getChannel("10.0.0.3"));
    }

    @Test
    public void oneReportPerSession() {
        assertSame(report, ReportInfo.getInstance());
        report.mSessionid = "s1";
        // clear ends the session: the next getInstance returns a new object with no session id.
        report.clear();
        ReportInfo next = ReportInfo.getInstance();
        assertNotSame(report, next);
        assertNull(next.mSessionid);
    }

    @Test
    public void failedFileRecord() {
        JSONArray ips = new JSONArray(list("10.0.0.1"));
        // The IP list is printed in the JSON array's own text form.
        assertEquals("Url=http://x/a.zip, Ip=[\"10.0.0.1\"]",
                new ReportInfo.FaildFileInfoUnit("http://x/a.zip", ips).toString());
    }
}
