/*
 * Holds one process-wide set of download diagnostics in public fields: device and network facts,
 * DNS and HTTPDNS timings, server IP lists, error and retcode tallies, and per-entry sizes, times
 * and file counts. It turns them into JSON text for reporting. getInstance lazily creates the
 * single shared object, and clear drops it so the next getInstance starts from default values.
 * getBaseInfo emits only the device, network and identity fields, while toString also walks every
 * map, shortens dotted and dashed keys into report names, and derives totals, speeds, a transfer
 * count and a completion rate. Both serializers share the isInProcess flag and strip every
 * backslash from the final text.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {
    /**
     * The single shared instance, created on first getInstance and set back to null by clear.
     */
    private static ReportInfo sReportInfo = null;
    private static final String TAG = "ReportInfo";
    
    /**
     * True while getBaseInfo or toString is building its JSON; a call that finds it set skips all
     * work and returns "{}".
     */
    private boolean isInProcess = false;

    public String mSessionid = null;
    public String mDownloadid = null;
    public String mUdid = null;
    public String mOsName = null;
    public String mOsVer = null;
    public String mUdtVer = null;
    public String mGameCode = null;
    public String mTimeZone = null;
    public String mAreaZone = null;
    public String mNetWork = null;
    public String mNetworkIsp = null;
    public int mNetworkSignal;
	public String mCliIp = null;
	public String mCliGateway = null;
	public String mCliDns = null;
	public String mCliDnscheck = null;
	/**
	 * -1 means not measured; both serializers then leave the key out instead of sending -1.
	 */
	public int mLocalGwRtt = -1;
	public int mLocalGwLoss = -1;
    /**
     * Only toString reports this value; getBaseInfo ignores it.
     */
    public int mNetworkSwitch = 0;
    public String mMobileType = null;
    /**
     * Only getBaseInfo sends this field; toString reports the size returned by DownloadInitInfo
     * instead.
     */
    public long mTotalSize = 0;
    public int mLogTest = 0;
    /**
     * Keys without a dot are copied unchanged into the report; dotted keys are shortened, for
     * example "x.cn" to "cn" and "x.cn-east" to "cn_east".
     */
    public volatile ConcurrentHashMap<String, Long> mDnsTime = new ConcurrentHashMap<String, Long>();
	public int mHttpDns = 0;
	public volatile ConcurrentHashMap<String, Long> mHttpdnsTime = new ConcurrentHashMap<String, Long>();
    /**
     * Maps a key to the IP list resolved for it; getChannel searches these lists before the
     * HTTPDNS ones, and toString emits each list under a name built from the key.
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> mSvrIps = 
            new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> mHttpdnsIps = 									//httpdns解析到的ip列表
            new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ArrayList<String> mUpdateSvrIps = new ArrayList<String>();
    public int mLvsip = 0;
    public volatile ArrayList<String> mLvsipIps = new ArrayList<String>();
	/**
	 * Copied key for key into a single JSON object by toString.
	 */
	public volatile ConcurrentHashMap<String, Integer> mAbnormalRetnum = new ConcurrentHashMap<String, Integer>();
    /**
     * Keys have the form "<code>!<name>"; toString groups the file lists of all keys with the same
     * code under one report field.
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> mRetcodeFiles =
            new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, Integer> mErrcodeNum =
            new ConcurrentHashMap<String, Integer>();
    /**
     * The lists may hold repeats, which toString removes before sending.
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> mErrcodeFiles =
            new ConcurrentHashMap<String, ArrayList<String>>();
    public int mIpRemoved = 0;
    public volatile ConcurrentHashMap<String, ArrayList<String>> mSlowIps =
            new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> mErrorIps =
            new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * Only keys with at least three "!"-separated parts are counted; the second part names the
     * entry and an optional fourth part gives a region.
     */
    public volatile ConcurrentHashMap<String, Long> mDlSize =
            new ConcurrentHashMap<String, Long>();
    /**
     * Keys use either the same "!" form as mDlSize, summed per second part, or dotted or plain
     * names like mDnsTime.
     */
    public volatile ConcurrentHashMap<String, Long> mDlTime =
            new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, Double> mDlSpeed =
            new ConcurrentHashMap<String, Double>();
	public volatile ConcurrentHashMap<String, Long> mDlSpeedLinkAvg =
            new ConcurrentHashMap<String, Long>();
    /**
     * The counts under KeyConst.KEY_TOTAL, KEY_VALIDATE and KEY_FINISH feed the derived transfer
     * count and completion rate; a missing one counts as 0.
     */
    public volatile ConcurrentHashMap<String, Integer> mFileNum =
            new ConcurrentHashMap<String, Integer>();
    /**
     * Overwritten by each toString run that finds a nonzero total file count.
     */
    public int mCompleteRate = 0;
    public int mStatus = -1;
    public volatile ConcurrentHashMap<String, String> mDetectData =
            new ConcurrentHashMap<String, String>();
    
    public String mMacAddr = "";
    public String mAppChannel = "";
    public String mCpuModel = "";
    public String mCpuClockspeed = "";
    public String mImei = "";
    
	public String mTransid = "";
	public String mUnisdkVer = "";
	public String mUniChannelVer = "";

    /**
     * Returns the shared object, creating it with default field values on first use or after
     * clear.
     */
    public static ReportInfo getInstance() {
        if (sReportInfo == null) {
            sReportInfo = new ReportInfo();
        }
        return sReportInfo;
    }

    private ReportInfo() {}
    
    private void supportPatch() {
    	LogUtil.v("patch", ReplacebyPatch.class.toString());
    }
	
	/**
	 * Only the static reference is dropped: the next getInstance builds a new object, while
	 * callers still holding the old one keep its values.
	 */
	public void clear() {
		if(sReportInfo != null)
			sReportInfo = null;
	}
	
	/**
	 * Builds the short report of identity, device and network fields only, with none of the
	 * per-key maps.
	 */
	public String getBaseInfo() {
		JSONObject args = new JSONObject();
        if (!isInProcess) {
            isInProcess = true;
            try {
                args.put(KeyConst.KEY_SESSIONID, mSessionid);
                args.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
                args.put(KeyConst.KEY_UDID, mUdid);
                args.put(KeyConst.KEY_OS_NAME, mOsName);
                args.put(KeyConst.KEY_OS_VER, mOsVer);
                args.put(KeyConst.KEY_UDT_VER, mUdtVer);
                args.put(KeyConst.KEY_GAMECODE, mGameCode);
                
                // Only offsets with "+" and ":" are reduced to whole hours: "GMT+08:00" splits
                // into "GMT", "08", "00" and is sent as "+8"; "GMT-05:00" or a null zone is sent
                // as it stands.
                if (mTimeZone != null && mTimeZone.contains("+") && mTimeZone.contains(":")) {
                	String[] tmp = mTimeZone.split("\\+|\\:");
                	if (tmp != null && tmp.length > 2)  {
                		int hour = 100;
                		try {
                			hour = Integer.parseInt(tmp[1]);
						} catch (Exception e) {}
                		args.put(KeyConst.KEY_TIMEZONE, "+" + hour);
                	}
                	else
                		args.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                }           			
                else
                	args.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                
                String areaZone = mAreaZone;
                if (areaZone != null) {
                    // Every backslash is removed from the area zone before it is stored.
                    areaZone = mAreaZone.replaceAll("\\\\", "");
                }
                args.put(KeyConst.KEY_AREAZONE, areaZone);
                
                args.put(KeyConst.KEY_NETWORK, mNetWork);
                args.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
                args.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
                args.put(KeyConst.KEY_CLI_IP, mCliIp);
                args.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
                args.put(KeyConst.KEY_CLI_DNS, mCliDns);	
				// Reported as 1 only for the exact text "correct"; null, empty and any other text
				// all give 0.
				if (!TextUtils.isEmpty(mCliDnscheck)) {
					if ("correct".equals(mCliDnscheck)) {
						args.put(KeyConst.KEY_CLI_DNSCHECK, 1);
					}
					else {
						args.put(KeyConst.KEY_CLI_DNSCHECK, 0);
					}
				}
				else {
					args.put(KeyConst.KEY_CLI_DNSCHECK, 0);
				}
				// -1 is the unmeasured marker, so only real measurements are added.
				if (-1 != mLocalGwRtt)
					args.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
				if (-1 != mLocalGwLoss)
					args.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
                args.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
                args.put(KeyConst.KEY_TOTAL_SIZE, mTotalSize);
                
                args.put(KeyConst.KEY_STATUS, mStatus);            

                args.put(KeyConst.KEY_LOG_TEST, mLogTest);  
                
                args.put(KeyConst.KEY_MAC_ADDR, mMacAddr);  
                args.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);  
                args.put(KeyConst.KEY_CPU_MODEL, mCpuModel);  
                args.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);    
                
                args.put(KeyConst.KEY_IMEI, mImei);
                
				args.put(KeyConst.KEY_TRANSID, mTransid);	
				args.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);	
				args.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);	
            } catch (JSONException e) {
                LogUtil.e(TAG, "日志上传模块---上传日志，异常=" + e);
                e.printStackTrace();
            }
            isInProcess = false;
        }
        // Removes every backslash from the serialized text, so a JSON-escaped slash "\/" comes out
        // as "/"; when the flag was already set this returns "{}".
        return args.toString().replaceAll("\\\\","");
	}
	
	/**
	 * Finds which key of the server IP lists, or failing that the HTTPDNS IP lists, contains the
	 * given address; returns null when neither does.
	 */
	public String getChannel(String ip) {
		String channel = null;
		
		if (mSvrIps != null) {
            for (String key : mSvrIps.keySet()) {
                ArrayList<String> values = mSvrIps.get(key);
                for (String i : values) {
                    if (i.equals(ip)) {
						channel = key;
						// The break leaves only the inner loop, so when an address sits under
						// several keys the last matching key in iteration order is returned.
						break;
                    }
                }
            }
        }
		// The HTTPDNS lists are searched only when no server list matched.
		if (channel == null && mHttpdnsIps != null) {
			for (String key : mHttpdnsIps.keySet()) {
				ArrayList<String> values = mHttpdnsIps.get(key);
				for (String i : values) {
					if (i.equals(ip)) {
						channel = key;
						break;
					}
				}
			}
		}
		
		return channel;
	}
    /**
     * Builds the full report: the base fields plus every timing, IP, error, size, time, speed and
     * file-count map, with derived totals and rates. Keys are rewritten as it goes and a
     * JSONException stops the build, logs it and returns what was added so far. The finally block
     * clears the busy flag even then.
     */
    @Override
    public String toString() {
        JSONObject args = new JSONObject();
        if (!isInProcess) {
            isInProcess = true;
            try {
                args.put(KeyConst.KEY_SESSIONID, mSessionid);
				args.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
                args.put(KeyConst.KEY_UDID, mUdid);
                args.put(KeyConst.KEY_OS_NAME, mOsName);
                args.put(KeyConst.KEY_OS_VER, mOsVer);
                args.put(KeyConst.KEY_UDT_VER, mUdtVer);
                args.put(KeyConst.KEY_GAMECODE, mGameCode);
                
                if (mTimeZone != null && mTimeZone.contains("+") && mTimeZone.contains(":")) {
                	String[] tmp = mTimeZone.split("\\+|\\:");
                	if (tmp != null && tmp.length > 2)  {
                		int hour = 100;
                		try {
                			hour = Integer.parseInt(tmp[1]);
						} catch (Exception e) {}
                		args.put(KeyConst.KEY_TIMEZONE, "+" + hour);
                	}
                	else
                		args.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                }           			
                else
                	args.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                
                args.put(KeyConst.KEY_AREAZONE, mAreaZone);
                
                args.put(KeyConst.KEY_NETWORK, mNetWork);
                args.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
				args.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
				args.put(KeyConst.KEY_CLI_IP, mCliIp);
				args.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
				args.put(KeyConst.KEY_CLI_DNS, mCliDns);	
				if (!TextUtils.isEmpty(mCliDnscheck)) {
					if ("correct".equals(mCliDnscheck)) {
						args.put(KeyConst.KEY_CLI_DNSCHECK, 1);
					}
					else {
						args.put(KeyConst.KEY_CLI_DNSCHECK, 0);
					}
				}
				else {
					args.put(KeyConst.KEY_CLI_DNSCHECK, 0);
				}
				if (-1 != mLocalGwRtt)
					args.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
				if (-1 != mLocalGwLoss)
					args.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
                args.put(KeyConst.KEY_NETWORK_SWITCH, mNetworkSwitch);
                args.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
                // The total size is taken from DownloadInitInfo at call time, not from mTotalSize.
                args.put(KeyConst.KEY_TOTAL_SIZE, DownloadInitInfo.getInstances().getAllSize());
                
                args.put(KeyConst.KEY_STATUS, mStatus);            
                
                args.put(KeyConst.KEY_LOG_TEST, mLogTest);            
       
                // shared by the blocks below; the time and ip blocks keep its last value when a key doesn't match the expected format
                String tmpName = null;
                if (true) {
	                JSONObject dns_time_json = new JSONObject();
	                // Example: "x.cn-east" splits on "." and "-" into "x", "cn", "east" and is
	                // sent as "cn_east".
	                for (String key : mDnsTime.keySet()) {
	                	if (key.contains(".")) {
	                		String[] tmp_split = key.split("\\.|\\-");
	                		if (key.contains("-")) { //region-dnstime
	                			if (tmp_split != null && tmp_split.length > 2)
	                					tmpName = tmp_split[1] + "_" + tmp_split[2];
	                		}
	                		else { //dnstime
	                			if (tmp_split != null && tmp_split.length > 1)
	                					tmpName = tmp_split[1];
	                		}
	                		dns_time_json.put(tmpName, mDnsTime.get(key));
	                	}
	                	else 
	                		dns_time_json.put(key, mDnsTime.get(key));
	                }
	                args.put(KeyConst.KEY_DNS_TIME, dns_time_json);
                }
				
				{
					args.put(KeyConst.KEY_HTTPDNS, mHttpDns);	
                    //httpdns 统计：httpdns_time耗时统计；httpdns_ips(解析ip列表)；
					{
						JSONObject httpdns_time_json = new JSONObject();
						for (String key : mHttpdnsTime.keySet()) {
							if (key.contains(".")) {
								String[] tmp_split = key.split("\\.|\\-");
								if (key.contains("-")) { //region-httpdnstime
									if (tmp_split != null && tmp_split.length > 2)
											tmpName = tmp_split[1] + "_" + tmp_split[2];
								}
								else { //httpdnstime
									if (tmp_split != null && tmp_split.length > 1)
											tmpName = tmp_split[1];
								}
								httpdns_time_json.put(tmpName, mHttpdnsTime.get(key));
							}
							else 
								httpdns_time_json.put(key, mHttpdnsTime.get(key));
						}
						args.put(KeyConst.KEY_HTTPDNS_TIME, httpdns_time_json);
					}
					
					// With "-", a key needs four parts: "a.b.c-d" gives "c_d_svrips". Without it,
					// "a.b.c" gives "c_svrips". Here the name starts as the key itself, so a key
					// that fits neither form is sent unchanged.
					for (String key : mSvrIps.keySet()) {
						ArrayList<String> values = mSvrIps.get(key);
						JSONArray tmp = new JSONArray();
						for(String i: values) {
							tmp.put(i);
						}
						
						String ipsName = key;
						String[] tmp_split = key.split("\\.|\\-");
						if (key.contains("-")) { //region-svrips
                			if (tmp_split != null && tmp_split.length > 3)
                					ipsName = tmp_split[2] + "_" + tmp_split[3] + "_svrips";
                		}
						else { //svrips
							if (tmp_split != null && tmp_split.length > 2)
								ipsName = tmp_split[2] + "_svrips";
						}
						args.put(ipsName, tmp);
					}
					// Same naming as the server lists with an "httpdns_" prefix: "a.b.c" gives
					// "httpdns_c_ips" and "a.b.c-d" gives "httpdns_c_d_ips".
					for (String key : mHttpdnsIps.keySet()) {
						ArrayList<String> values = mHttpdnsIps.get(key);
						JSONArray tmp = new JSONArray();
						for(String i: values) {
							tmp.put(i);
						}
						
						String ipsName = key;
						String[] tmp_split = key.split("\\.|\\-");		
						if (key.contains("-")) { //region-httpdnsips
                			if (tmp_split != null && tmp_split.length > 3)
                					ipsName = "httpdns_" + tmp_split[2] + "_" + tmp_split[3] + "_ips";
                		}
						else { //httpdnsips
							if (tmp_split != null && tmp_split.length > 2)
								ipsName = "httpdns_" + tmp_split[2] + "_ips";
						}
						args.put(ipsName, tmp);
					}
				}
				
                {
                	// The update server list goes out as a plain array in its stored order.
                	JSONArray tmp = new JSONArray();
                	for(String i: mUpdateSvrIps) {
	                    tmp.put(i);
	                }
                	args.put(KeyConst.KEY_UPDATE_SVRIPS, tmp);
                }
                
            	args.put(KeyConst.KEY_LVSIP, mLvsip);	                
                {
                    JSONArray tmp = new JSONArray();
                	for(String i: mLvsipIps) {
	                    tmp.put(i);
	                }
                	args.put(KeyConst.KEY_LVSIP_IPS, tmp);
                }       
                
				if (true) {
				    JSONObject abnormal_retnum_json = new JSONObject();
				    for (String key : mAbnormalRetnum.keySet()) {
						abnormal_retnum_json.put(key, mAbnormalRetnum.get(key));
				    }
						
				    args.put(KeyConst.KEY_ABNORMAL_RETNUM, abnormal_retnum_json);
				}
                
				// Example: key "404!x.y" puts its file list at args["retcode_404_files"]["x!y"];
				// the dots in the name become "!". Keys without "!" are skipped.
				for (String key : mRetcodeFiles.keySet()) {
					JSONArray tmp = new JSONArray();
					for(String i: mRetcodeFiles.get(key)) {
						tmp.put(i);
					}
					
					String[] tmp_split = key.split("!");
					if (tmp_split != null && tmp_split.length > 1) {
						tmpName = "retcode_" + tmp_split[0] + "_files";
						String tmpKey = tmp_split[1].replaceAll("\\.", "\\!");	
						JSONObject file_retcode = null;
				        // Reuses the object an earlier key with the same code created, so every
				        // name for one code lands in one object.
				        if (args.has(tmpName))
				        	file_retcode = args.optJSONObject(tmpName);
				        else
				        	file_retcode = new JSONObject();
				        file_retcode.put(tmpKey, tmp);
				        args.put(tmpName, file_retcode);
					}		
				}		

                if (true) {
                    JSONObject errcode_num_json = new JSONObject();
                    for (String key : mErrcodeNum.keySet()) {
                    	errcode_num_json.put(key, mErrcodeNum.get(key));
                    }		           
                    args.put(KeyConst.KEY_ERRCODENUM, errcode_num_json);
                }					
                // A failure in this loop is only logged, and the rest of the report is still
                // built.
                try {
					for (String key : mErrcodeFiles.keySet()) {
						ArrayList<String> files = mErrcodeFiles.get(key);
						//去重
						HashSet<String> s = new HashSet<String>(files);
						ArrayList<String> newfiles = new ArrayList<String>(s);
						
						JSONArray tmp = new JSONArray();
						for(String i: newfiles) {
							tmp.put(i);
						}
						args.put("errcode_" + key + "_files", tmp);
					}				
                } catch (Exception e) {
                    LogUtil.e(TAG, "ReportInfo Exception =" + e);
                }
                
                if (true) {
                    args.put(KeyConst.KEY_IP_REMOVED, mIpRemoved);
                }
                
				// Named like the DNS time keys: "x.cn" gives "cn_slow_ips" and "x.cn-east" gives
				// "cn_east_slow_ips".
				for (String key : mSlowIps.keySet()) {
					ArrayList<String> values = mSlowIps.get(key);
					JSONArray tmp = new JSONArray();
					for(String i: values) {
						tmp.put(i);
					}
					
					String[] tmp_split = key.split("\\.|\\-");
					if (key.contains("-")) { //region-slowips
            			if (tmp_split != null && tmp_split.length > 2)
            					tmpName = tmp_split[1] + "_" + tmp_split[2] + "_slow_ips";
            		}
					else { //slowips
						if (tmp_split != null && tmp_split.length > 1)
							tmpName = tmp_split[1] + "_slow_ips";
					}
					args.put(tmpName, tmp);
				}
				// Same naming as the slow list with an "_error_ips" suffix, e.g. "x.cn" gives
				// "cn_error_ips".
				for (String key : mErrorIps.keySet()) {
					ArrayList<String> values = mErrorIps.get(key);
					JSONArray tmp = new JSONArray();
					for(String i: values) {
						tmp.put(i);
					}
					
					String[] tmp_split = key.split("\\.|\\-");		
					if (key.contains("-")) { //region-errorips
            			if (tmp_split != null && tmp_split.length > 2)
            					tmpName = tmp_split[1] + "_" + tmp_split[2] + "_error_ips";
            		}
					else { //errorips
						if (tmp_split != null && tmp_split.length > 1)
							tmpName = tmp_split[1] + "_error_ips";
					}
					args.put(tmpName, tmp);
				}
				
				if (true) {
					JSONObject dl_size_json = new JSONObject(); 
                    {
                        // Example: key "p!x.y!q!r.cn-east" adds its size to "x!y", to region
                        // "cn_east" and to "overall"; a three-part key adds to "unknow" instead of
                        // a region.
                        for (String key : mDlSize.keySet()) {
                       	    String[] tmp_split = key.split("!");
                            // Keys with fewer than three "!" parts add nothing to any total.
                            if (tmp_split != null && tmp_split.length > 2) {
                                String tmpKey = tmp_split[1].replaceAll("\\.", "\\!");
                                // Sizes are summed as doubles, so several keys sharing a second
                                // part accumulate into one entry.
                                double size;
                                if (dl_size_json.has(tmpKey))
                                    size = dl_size_json.getDouble(tmpKey) + mDlSize.get(key);
                                else 
                                    size = mDlSize.get(key);
                                dl_size_json.put(tmpKey, size);
                                String tmpKeyRegion = "unknow";
                                if (tmp_split.length > 3)
                                        tmpKeyRegion = tmp_split[3];
                                // The region is shortened like the other region keys: "x.cn-east"
                                // gives "cn_east", "x.cn" gives "cn", and "unknow" stays as is.
                                if (!TextUtils.isEmpty(tmpKeyRegion)) {
                                    tmpName = tmpKeyRegion;
                                    String[] tmpArray = tmpKeyRegion.split("\\.|\\-");
                                    if (tmpKeyRegion.contains("-")) { //region
                                        if (tmpArray != null && tmpArray.length > 2)
                                                tmpName = tmpArray[1] + "_" + tmpArray[2];
                                    }
                                    else { //region
                                        if (tmpArray != null && tmpArray.length > 1)
                                                tmpName = tmpArray[1];
                                    }
                                    if (dl_size_json.has(tmpName))
                                        dl_size_json.put(tmpName, dl_size_json.getDouble(tmpName) + mDlSize.get(key));
                                    else
                                        dl_size_json.put(tmpName, (double)mDlSize.get(key));
                                }
                                // "overall" collects the size of every key counted above.
                                if (dl_size_json.has("overall"))
                                    dl_size_json.put("overall",  dl_size_json.getDouble("overall") + mDlSize.get(key));
                                else
                                    dl_size_json.put("overall",  (double)mDlSize.get(key));
    						}								
                       	}
                   }
                   args.put(KeyConst.KEY_DL_SIZE, dl_size_json);
					
					JSONObject dl_time_json = new JSONObject(); 		
					// Times are gathered only when at least one size exists; otherwise the time
					// object stays empty and every speed below divides by 1.
					if (!mDlSize.isEmpty()) {		
    					for (String key : mDlTime.keySet()) {
    						String[] tmp_split = null;
    						if (key.contains("!")) {
    							tmp_split = key.split("!");
    							// Summed per second part with dots turned into "!", matching the
    							// size entry names so the speeds below can pair them.
    							if (tmp_split != null && tmp_split.length > 2) {
    								String tmpKey = tmp_split[1].replaceAll("\\.", "\\!");
    								long total = 0;
    								if (dl_time_json.has(tmpKey))
    									total = dl_time_json.getLong(tmpKey);
    								total += mDlTime.get(key);
    								dl_time_json.put(tmpKey, total);
    							}								
    						}
    						else {
    							// Dotted keys are shortened to the same region names used for
    							// sizes; plain keys such as "overall" are kept as they are so they
    							// can match too.
    							if (key.contains(".")) {
    								tmp_split = key.split("\\.|\\-");
		                       	    // Dotted keys without "!" need three parts when they contain
		                       	    // "-" and two otherwise. The second and third parts form the
		                       	    // name.
		                       	    if (key.contains("-")) { //region
			                   			if (tmp_split != null && tmp_split.length > 2)
			                   					tmpName = tmp_split[1] + "_" + tmp_split[2];
			                   			}
		                   			else { //region
			                   			if (tmp_split != null && tmp_split.length > 1)
			                   					tmpName = tmp_split[1];
		                   			}
    								dl_time_json.put(tmpName, mDlTime.get(key));
    							}
    							else
    								dl_time_json.put(key, mDlTime.get(key));
    						}
    					}    				
    				}	
					args.put(KeyConst.KEY_DL_TIME, dl_time_json);
					
					JSONObject dl_speed_json = new JSONObject(); 
					// Each size entry is divided by the time under the same name, or by 1 when
					// none exists, and truncated to int: 2048 over 4 gives 512. A stored time of 0
					// divides a double by zero, and the int cast turns the resulting Infinity into
					// Integer.MAX_VALUE.
					Iterator<String> speedKeys = dl_size_json.keys();
					while (speedKeys.hasNext()) {
						String key = speedKeys.next();
						dl_speed_json.put(key, (int)(dl_size_json.getDouble(key)/(dl_time_json.has(key)?dl_time_json.getLong(key):1)));
					}
					args.put(KeyConst.KEY_DL_SPEED, dl_speed_json);
					
					//增加链路均速
					JSONObject dl_speed_link_avg_json = new JSONObject(); 
					// Uses the same division as the speed object above, so both objects carry
					// equal values.
					Iterator<String> linkAvgKeys = dl_size_json.keys();
					while (linkAvgKeys.hasNext()) {
						String key = linkAvgKeys.next();
						dl_speed_link_avg_json.put(key, (int)(dl_size_json.getDouble(key)/(dl_time_json.has(key)?dl_time_json.getLong(key):1)));
					}
					args.put(KeyConst.KEY_DL_SPEED_LINK_AVG, dl_speed_link_avg_json);
				}
                
                if (true) {
                    JSONObject file_num_json = new JSONObject(); 
                    for (String key : mFileNum.keySet()) {
                            file_num_json.put(key, mFileNum.get(key));
                    }
                    // The transfer count is total minus validate: 10 total and 4 validate give 6,
                    // and a missing count is taken as 0.
                    int total = 0;
                	if (mFileNum.get(KeyConst.KEY_TOTAL) != null)
                		total = mFileNum.get(KeyConst.KEY_TOTAL);
                	int validate = 0;
                	if (mFileNum.get(KeyConst.KEY_VALIDATE) != null)
                		validate = mFileNum.get(KeyConst.KEY_VALIDATE);
                	file_num_json.put(KeyConst.KEY_TRANSFER, total - validate);
                    args.put(KeyConst.KEY_FILENUM, file_num_json);

                    int finishNum = 0;
                	if (mFileNum.get(KeyConst.KEY_FINISH) != null)
                		finishNum = mFileNum.get(KeyConst.KEY_FINISH);
					// Integer percent, rounded down: 3 finished of 8 gives 300 / 8 = 37; with a
					// total of 0 the rate is neither computed nor sent.
					if (total != 0) {
						mCompleteRate = finishNum*100/total;
						args.put(KeyConst.KEY_COMPLETE_RATE, mCompleteRate);
					}
					
					JSONObject detect_data_json = new JSONObject(); 
					// The push time is the wall clock in milliseconds when this report is built,
					// added before the detect entries, so a detect key with the same name replaces
					// it.
					detect_data_json.put(KeyConst.KEY_PUSH_TIME, System.currentTimeMillis());
                    for (String key : mDetectData.keySet()) {
                    	detect_data_json.put(key, mDetectData.get(key));
                    }
                    args.put(KeyConst.KEY_DETECT_DATA, detect_data_json);
                    
                    args.put(KeyConst.KEY_MAC_ADDR, mMacAddr);  
                    args.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);  
                    args.put(KeyConst.KEY_CPU_MODEL, mCpuModel);  
                    args.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);  
                    
                    args.put(KeyConst.KEY_IMEI, mImei);
                    
    				args.put(KeyConst.KEY_TRANSID, mTransid);	
    				args.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);	
    				args.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);	
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "日志上传模块---上传日志，异常=" + e);
                e.printStackTrace();
            } finally {
                isInProcess = false;
            }
        }
        return args.toString().replaceAll("\\\\","");
    }
    
    /**
     * Pairs a URL with the JSON array of IPs tried for it.
     */
    public static class FaildFileInfoUnit {
        public String mUrl;
        public JSONArray mIp;

        public FaildFileInfoUnit(String url, JSONArray ip) {
            mUrl = url;
            mIp = ip;
        }

        @Override
        public String toString() {
            // mIp must be non-null here, since its toString is called directly.
            return "Url=" + mUrl + ", Ip=" + mIp.toString();
        }
    }
}
