/*
 * Keeps the logged-in session in static fields shared across the app and wraps the web-service
 * calls that need it, each addressed as server:port. Account, server and port go to
 * SharedPreferences on every login, while the login paths store the password only when
 * rememberPassword is set. Each account also gets a row in ECG_LOGIN_ACCOUNT_TAB. loginWithConfig
 * takes configuration from its caller, while login rebuilds it from that row; both store it and
 * pass it to applyNetConfig. initDeviceAddress fills deviceId, which fetchNetConfig sends, so it
 * must run first.
 */
package com.jaltedor.ecgtab;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class LoginManager {
	
	/**
	 * Login form values: loadLoginPrefs reads account, server, port and password from preferences,
	 * and saveLoginPrefs and savePassword write them back. Every request here joins server and
	 * port as "server:port", so host and 8080 give host:8080.
	 */
	public static String account;
	public static String password;
	public static String server;
	public static String port;
	public static String hospitalCode;
	public static String branchCode;
	public static String deptCode;
	public static String reportTemplateName;
	public static String reportOutputDir;
	/**
	 * Set to 1 or 3 by queryCaseStatus when the case status comes back as 1; left unchanged
	 * otherwise.
	 */
	public static int reportType;
	/**
	 * Overwritten by every queryCaseStatus call; it is true when the bracketed name in that call's
	 * account argument equals the logged-in account, ignoring case.
	 */
	public static boolean isLocalMode;
	public static String fileNameTemplate;
    public static boolean rememberPassword;

    public static String ecgStorePath;
    public static String reportServerHost;
    public static String reportServerPath;
    public static String ftpServer;

	/**
	 * Filled by applyNetConfig from the login configuration.
	 */
	public static String userName;
	public static String userHospital;
	public static String userBranch;
	public static String userDept;
	/**
	 * Assigned by initDeviceAddress and sent by fetchNetConfig.
	 */
	public static String deviceId;
    public static int userType;
	/**
	 * Both updated by queryCaseStatus whenever a status reply arrives.
	 */
	public static boolean hasUpperLead;
	public static int diagnosticLevel;
	
	public static String ftpUser;
	public static String ftpPassword;
	public static String serverHost;
	public static String serverPort;
	public static String reportServerUser;
	public static String reportServerName;
	
	/**
	 * Derived in applyNetConfig: a user status of 3 sets isAdmin, and bits 1 and 2 of the
	 * permission mask set the other two flags.
	 */
	public static boolean isAdmin;
	public static boolean hasPermissionOne;
	public static boolean hasPermissionTwo;
	
	/**
	 * Eight fixed slots filled from custom names 1 to 8; customNameCount counts only the non-empty
	 * names before the first null or empty one.
	 */
	public static String[] customNames = new String[8];
	public static int customNameCount;
	
	public static int checkedCount = 0;
	/**
	 * When false, checkLocalAccount returns 0 without opening the database.
	 */
	public static boolean hasLocalAccount = false;
	/**
	 * Both login methods set loginInProgress; autoLogin is true after login and false after
	 * loginWithConfig.
	 */
	public static boolean loginInProgress = false;
	public static boolean autoLogin = false;
	public static boolean isStartupLogin = false;

	// Login dialog title and progress, login results and empty-field prompts (set by ECG_Main_Activity.loadStrings)
	public static String loginTitle;
	public static String loggingIn;
	public static String loggingOut;
	public static String loginStatFailed;
	public static String loginStatPasswordError;
	public static String loginStatSuccess;
	public static String loginStatAbnormal;
	public static String loginStatOfflineSuccess;
	public static String loginStatOfflineIdError;
	public static String loginStatOfflinePasswordError;
	public static String loginStatOfflineServerError;
	public static String loginStatOfflinePortError;
	public static String promptAccountEmpty;
	public static String promptPasswordEmpty;
	public static String promptIpEmpty;
	public static String portEmptyPrompt;

    /**
     * Properties file that holds the AddressID read and written by initDeviceAddress.
     */
    private static String configPath = AppUtils.AppPaths.dataDir + "appConfig";
	
	static {
		customNameCount = 0;
	}
	
	// 根据诊断级别确定文件名前缀
	public static String uploadEmXml(String prefix, 
			String caseNo, String account, String auditingDoctor, 
			String auditingDoctorLevel, int levelThreshold, boolean initial, boolean remove) {
		// Level 1 gives Upper_, level 4 gives Store_, and unknown levels give an empty prefix.
		// Levels 2 and 3 give an empty prefix unless initial is set. With initial set and upload
		// type 0, the audit data is written (or reset to defaults when remove is set) and the
		// prefix becomes Upper_. With any other upload type it stays Store_. For example, level 3
		// with initial true and upload type 1 returns Store_ and calls no exporter method.
		String defaultPrefix = "Store_";
		switch (levelThreshold) {
			case 2:
			case 3:
				if (initial) {
					if (SettingsManager.ServerConfig.uploadType == 0) {
						if (!remove) {
							EcgExporter.updateAuditInfo(prefix, levelThreshold, caseNo, account, auditingDoctor, auditingDoctorLevel);
						} else {
							EcgExporter.applyDefaultAudit(prefix);
						}
						
						defaultPrefix = "Upper_";
					}
				} else defaultPrefix = "";
				break;
			case 1:
				defaultPrefix = "Upper_";
				break;
			case 4:
				defaultPrefix = "Store_";
				break;
			default: defaultPrefix = ""; break;
		}
		
		return defaultPrefix;
	}
	
	public static String[] queryDownloadReports(String caseNo) {
		String server = LoginManager.server + ":" + LoginManager.port;
		// Returns whatever QueryDownloadReportByGuid gives, passing the literal arguments true and
		// 9 unchanged.
		return WEB_ClientInterface.QueryDownloadReportByGuid(server, true, caseNo, 9);
	}
	
	public static NetPatientInfo queryPatientInfo(String caseNo, String branch, String account) {
		String server = LoginManager.server + ":" + LoginManager.port;
		// The web call takes its arguments in a different order from this method: case number,
		// account, then branch, followed by two empty strings.
		return WEB_ClientInterface.QueryPatientInfo(server, caseNo, account, branch, "", "");
	}
	
	public static boolean updateStatus(String account) {
		String server = LoginManager.server + ":" + LoginManager.port;
		// The logged-in account goes first, the argument second and userType after them; only a
		// return value of exactly 1 counts as success.
		int update = WEB_ClientInterface.UpdateStatusByGuids(server, LoginManager.account, account, 0, 1, LoginManager.userType, 0);
		
		return update == 1;
	}
	
	public static int queryCaseStatus(String account, String caseNo) {
		// The bracketed part of the account string, as AppUtils.extractBracketed returns it, is
		// compared with the logged-in account.
		String bed = AppUtils.extractBracketed(account, true);
		
		isLocalMode = bed.equalsIgnoreCase(LoginManager.account);
		
		CaseStatusInfo queryCaseStatusInfo = null;
		// A case of the logged-in account is looked up by case number alone; for any other account
		// the bracketed name is sent as well.
		if (isLocalMode) 
			queryCaseStatusInfo = WEB_ClientInterface.QueryECGStatus(LoginManager.server + ":" + LoginManager.port, caseNo);
		else 
			queryCaseStatusInfo = WEB_ClientInterface.QueryCaseStatusInfo(LoginManager.server + ":" + LoginManager.port, caseNo, bed);

		// Result: -1 when there is no reply or the reply status is not 1, 0 when the ECG status is
		// -2, and 1 for any other ECG status.
		int statusValue = -1;
		if (queryCaseStatusInfo != null) {
			// In local mode these come from the session (isAdmin, and the level GetDiagnosticLevel
			// gives for userType) rather than from the reply.
			LoginManager.hasUpperLead = LoginManager.isLocalMode ? 
					LoginManager.isAdmin : queryCaseStatusInfo.m_bHasUpper;
					
			LoginManager.diagnosticLevel = LoginManager.isLocalMode ? WEB_ClientInterface.GetDiagnosticLevel(LoginManager.userType) : queryCaseStatusInfo.m_nDiagLevel;
			if (queryCaseStatusInfo.m_nResStatus == 1) statusValue = queryCaseStatusInfo.m_nECGStatus == -2 ? 0 : 1;
		}
		
		// Report type starts at 1 for upload type 0 and at 3 otherwise. For another account's
		// case, level 1 forces 1. With upload type 0, level 4, or level 2 or 3 without
		// m_bHasUpper, gives 3. Example: upload type 0, level 2, no m_bHasUpper gives 3; with
		// m_bHasUpper it stays 1.
		if (statusValue == 1) {
	        LoginManager.reportType = SettingsManager.ServerConfig.uploadType == 0 ? 1 : 3;
	        
			if (!bed.equalsIgnoreCase(LoginManager.account)) {
				short diagnoseLevel = queryCaseStatusInfo.m_nDiagLevel;
				if (diagnoseLevel == 1) 
					LoginManager.reportType = 1;
				else { 
					if (diagnoseLevel == 4 || (diagnoseLevel >= 2 && diagnoseLevel <= 3 && !queryCaseStatusInfo.m_bHasUpper)) {
						if (SettingsManager.ServerConfig.uploadType == 0) {
							LoginManager.reportType = 3;
						}
					}
				}
			}
		}
		
		return statusValue;
	}
	
	public static int queryEcgStatus(String caseNo) {
		// Maps the reply to -1, 0 or 1 as queryCaseStatus does, but by case number only and
		// without changing any session field.
		CaseStatusInfo queryCaseStatusInfo = 
				WEB_ClientInterface.QueryECGStatus(LoginManager.server + ":" + LoginManager.port, caseNo);
		
		if (queryCaseStatusInfo != null && queryCaseStatusInfo.m_nResStatus == 1) 
			return queryCaseStatusInfo.m_nECGStatus == -2 ? 0 : 1;
		
		return -1;
	}
	
	public static void clearSavedPassword() {
		// The password key is blanked rather than removed, and commit writes it before returning.
		SharedPreferences.Editor editor = AppUtils.prefs.edit();
		editor.putString("EcgNet_LoginPassword", "");
		editor.commit();
	}
	
	public static void logout() {
		WEB_ClientInterface.SetUserOffline(LoginManager.server + ":" + LoginManager.port, 
				LoginManager.account, LoginManager.password, 1);
	}
	
	public static void clearSavedLogin() {
		// Blanks every key written by saveLoginPrefs and savePassword and resets the flag written
		// by saveRemember.
		SharedPreferences.Editor editor = AppUtils.prefs.edit();
		editor.putString("EcgNet_LoginAccount", "");
		editor.putString("EcgNet_LoginIP", "");
		editor.putString("EcgNet_LoginPort", "");
		editor.putString("EcgNet_LoginPassword", "");
		editor.putBoolean("EcgNet_LoginRemember", false);
		editor.commit();
	}
	
	public static void loadLoginPrefs() {
		// Missing keys read as empty strings and false.
		account = AppUtils.prefs.getString("EcgNet_LoginAccount", "");
		server = AppUtils.prefs.getString("EcgNet_LoginIP", "");
		port = AppUtils.prefs.getString("EcgNet_LoginPort", "");
		password = AppUtils.prefs.getString("EcgNet_LoginPassword", "");
		rememberPassword = AppUtils.prefs.getBoolean("EcgNet_LoginRemember", false);
	}
	
	public static String getSavedAccount() {
		// Reads the stored preference, which can differ from the account field until
		// saveLoginPrefs runs.
		return AppUtils.prefs.getString("EcgNet_LoginAccount", "");
	}
	
	public static String getDisplayName() {
		// Example: account A and userName B give "A(B)"; applyNetConfig builds the audit doctor
		// text in the same format.
		return account + "(" + userName + ")"; 
	}
	
	public static NetConfigerInfo fetchNetConfig() {
		String server = LoginManager.server + ":" + LoginManager.port;
		// deviceId is null until initDeviceAddress has set it.
		return WEB_ClientInterface.GetNetConfigerInfo(server, deviceId, LoginManager.account, password, 1);
	}
	
	public static int checkLocalAccount(Context context) {
		// Result codes: 0 when hasLocalAccount is false, -1 when no row exists for the account,
		// and 1 when password, server and port all match. Otherwise it returns -2, -3 or -4 for
		// the first mismatch in that order, so a wrong password gives -2 even when the server also
		// differs.
		if (!hasLocalAccount) 
			return 0;
		
		int paraSize = 1;
		String[] paraValues = new String[paraSize];
		
		paraValues[0] = LoginManager.account;		

		Cursor cursor = null;
		int code = -1;

		// Opens its own helper and closes it before returning.
		EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(context);

		cursor = dbHelper.queryRaw("select * from ECG_LOGIN_ACCOUNT_TAB where Account = ? ", paraValues);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				code = 1;
				cursor.moveToFirst();
				
				// Stored values are compared with the session fields exactly, case included.
				String pwd = cursor.getString(cursor.getColumnIndex("Password"));

				if (!pwd.equals(password)) {
					code = -2;
				} else {
					String server = cursor.getString(cursor.getColumnIndex("Server"));

					if (!server.equals(LoginManager.server)) {
						code = -3;
					} else {
						String port = cursor.getString(cursor.getColumnIndex("Port"));

						if (!port.equals(LoginManager.port)) {
							code = -4;
						}
					}
				}
			}

			cursor.close();
		}
		
		dbHelper.closeDatabase();
		
		return code;
	}
	
	public static void loginWithConfig(NetConfigerInfo info, Context context) {		
		// Steps in order: save account, server and port; save or clear the password; save the
		// remember flag; replace the local account row; then apply the configuration to the
		// session.
		saveLoginPrefs();
		
		loginInProgress = true;
		autoLogin = false;
		
        if (rememberPassword) savePassword();
		else clearSavedPassword();
		
		saveRemember();
		
		saveAccountToDb(info, context);
		
		applyNetConfig(info);
	}
	
	public static void login(final Context context) {
		saveLoginPrefs();
		
		if (rememberPassword) savePassword();
		else clearSavedPassword();

		saveRemember();
		
		loginInProgress = true;
		autoLogin = true;
		
		// The stored row is read before it is rewritten, so its values go back together with the
		// current password, server, port and remember flag. Columns that are not read back, such
		// as UserStatus and UserType, are written from the object's initial values.
		NetConfigerInfo info = loadAccountFromDb(context);
		saveAccountToDb(info, context);
		applyNetConfig(info);
	}

	private static void applyNetConfig(NetConfigerInfo info) {
		// The FTP address, user name and password come from the login form rather than from the
		// configuration's FTP address; the ports are stored as strings.
		SettingsManager.hospitalInformation = info.m_sUserHospital;
		SettingsManager.deviceModel = info.m_sDeviceID;
		SettingsManager.ServerConfig.ftpAddress = server;
		SettingsManager.ServerConfig.ftpPort = info.m_nPortFTP + "";
		SettingsManager.ServerConfig.ftpName = account;
		SettingsManager.ServerConfig.ftpPassword = password;
		SettingsManager.ServerConfig.dicomAddress = info.m_sIPaddrDCM;
		SettingsManager.ServerConfig.dicomPort = info.m_nPortDCM + "";
		SettingsManager.ServerConfig.dicomRemoteAe = info.m_sRAETitleDCM;
		SettingsManager.ServerConfig.dicomLocalAe = info.m_sLAETitleDCM;
		SettingsManager.ServerConfig.worklistAddress = info.m_sIPaddrWL;
		SettingsManager.ServerConfig.worklistPort = info.m_nPortWL + "";
		SettingsManager.ServerConfig.worklistRemoteAe = info.m_sRAETitleWL;
		SettingsManager.ServerConfig.worklistLocalAe = info.m_sLAETitleWL;
		SettingsManager.ServerConfig.hl7Address = info.m_sIPaddrHL7;
		SettingsManager.ServerConfig.hl7Port = info.m_nPortHL7 + "";
		LoginManager.userName = info.m_sUserName;
		LoginManager.userHospital = info.m_sUserHospital;
		LoginManager.userBranch = info.m_sUserBranch;
		LoginManager.userDept = info.m_sUserDept;
		LoginManager.userType = info.m_nUserType;

		ECG_DrawView.auditDoctorText = LoginManager.account + "(" + LoginManager.userName + ")";
		isAdmin = info.m_nUserStatus == 3;
		// Bit tests: a mask of 6 (binary 110) sets both flags, 2 sets only hasPermissionOne, and 1
		// sets neither.
		hasPermissionOne = ((info.m_nUserPermissions >> 1) & 1) > 0;
		hasPermissionTwo = ((info.m_nUserPermissions >> 2) & 1) > 0;
		
		customNames[0] = info.m_sCustomName1;
		customNames[1] = info.m_sCustomName2;
		customNames[2] = info.m_sCustomName3;
		customNames[3] = info.m_sCustomName4;
		customNames[4] = info.m_sCustomName5;
		customNames[5] = info.m_sCustomName6;
		customNames[6] = info.m_sCustomName7;
		customNames[7] = info.m_sCustomName8;
		
		// Counts leading non-empty names only: a, empty, c gives 1, because the loop stops at the
		// first gap.
		customNameCount = 0;
		for (int idx = 0; idx < 8; idx++) {
			if (customNames[idx] != null && !customNames[idx].isEmpty()) customNameCount++;
			else break;
		}
	}

    /**
     * <p>将登录账号信息保存到本地账号表中</p>
     *
     * @param info 用户账号相关信息
     * @param context
     */
    private static void saveAccountToDb(NetConfigerInfo info, Context context) {
        // Deleting the account's rows before inserting keeps a single row per account when it is
        // saved again. PortHTTP and IPaddrHTTP are written as fixed values, not taken from the
        // configuration.
        EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(context);

        dbHelper.deleteRows(
                "ECG_LOGIN_ACCOUNT_TAB", " Account = ? ", new String[]{LoginManager.account});

        ContentValues values = new ContentValues();
        values.put("Account", account);
        values.put("Password", password);
        values.put("RememberPasswordMark", rememberPassword);
        values.put("Server", server);
        values.put("Port", port);
        values.put("UserStatus", info.m_nUserStatus);
        values.put("UserType", info.m_nUserType);
        values.put("EnableSSL", info.m_nEnableSSL);
        values.put("UserPermissions", info.m_nUserPermissions);
        values.put("PortFTP", info.m_nPortFTP);
        values.put("PortDCM", info.m_nPortDCM);
        values.put("PortHL7", info.m_nPortHL7);
        values.put("PortWL", info.m_nPortWL);
        values.put("PortHTTP", 0);
        values.put("UserName", info.m_sUserName);
        values.put("CheckHospital", info.m_sUserHospital);
        values.put("CheckBranch", info.m_sUserBranch);
        values.put("CheckDepartment", info.m_sUserDept);
        values.put("DeviceID", info.m_sDeviceID);
        values.put("IPaddrHTTP", "0.0.0.0");
        values.put("IPaddrFTP", info.m_sIPaddrFTP);
        values.put("IPaddrDCM", info.m_sIPaddrDCM);
        values.put("RAETitleDCM", info.m_sRAETitleDCM);
        values.put("LAETitleDCM", info.m_sLAETitleDCM);
        values.put("IPaddrHL7", info.m_sIPaddrHL7);
        values.put("IPaddrWL", info.m_sIPaddrWL);
        values.put("RAETitleWL", info.m_sRAETitleWL);
        values.put("LAETitleWL", info.m_sLAETitleWL);
        values.put("CustomName1", info.m_sCustomName1);
        values.put("CustomName2", info.m_sCustomName2);
        values.put("CustomName3", info.m_sCustomName3);
        values.put("CustomName4", info.m_sCustomName4);
        values.put("CustomName5", info.m_sCustomName5);
        values.put("CustomName6", info.m_sCustomName6);
        values.put("CustomName7", info.m_sCustomName7);
        values.put("CustomName8", info.m_sCustomName8);

        dbHelper.insertRow("ECG_LOGIN_ACCOUNT_TAB", values);
        dbHelper.closeDatabase();
    }

	private static NetConfigerInfo loadAccountFromDb(Context context) {
		// Fills a new NetConfigerInfo from the account's row, or returns it as constructed when no
		// row exists. UserStatus, UserType, EnableSSL and the HTTP columns are not read back.
		NetConfigerInfo info = new NetConfigerInfo();
		
		int paraSize = 1;
		String[] paraValues = new String[paraSize];
		
		paraValues[0] = LoginManager.account;
		
		Cursor cursor = null;
		EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(context);
		cursor = dbHelper.queryRaw("select * from ECG_LOGIN_ACCOUNT_TAB where Account = ? ", paraValues);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				info.m_sUserHospital = cursor.getString(cursor.getColumnIndex("CheckHospital"));
				info.m_sUserBranch = cursor.getString(cursor.getColumnIndex("CheckBranch"));
				info.m_sUserDept = cursor.getString(cursor.getColumnIndex("CheckDepartment"));	
				info.m_sDeviceID = cursor.getString(cursor.getColumnIndex("DeviceID"));
				info.m_sIPaddrFTP = cursor.getString(cursor.getColumnIndex("IPaddrFTP"));
				info.m_nPortFTP = cursor.getInt(cursor.getColumnIndex("PortFTP"));
				info.m_sUserName = cursor.getString(cursor.getColumnIndex("UserName"));
				info.m_sIPaddrDCM = cursor.getString(cursor.getColumnIndex("IPaddrDCM"));
				info.m_nPortDCM = cursor.getInt(cursor.getColumnIndex("PortDCM"));
				info.m_sRAETitleDCM = cursor.getString(cursor.getColumnIndex("RAETitleDCM"));
				info.m_sLAETitleDCM = cursor.getString(cursor.getColumnIndex("LAETitleDCM"));
				
				info.m_sIPaddrWL = cursor.getString(cursor.getColumnIndex("IPaddrWL"));
				info.m_nPortWL = cursor.getInt(cursor.getColumnIndex("PortWL"));
				info.m_sRAETitleWL = cursor.getString(cursor.getColumnIndex("RAETitleWL"));
				info.m_sLAETitleWL = cursor.getString(cursor.getColumnIndex("LAETitleWL"));
				
				info.m_sIPaddrHL7 = cursor.getString(cursor.getColumnIndex("IPaddrHL7"));
				info.m_nPortHL7 = cursor.getInt(cursor.getColumnIndex("PortHL7"));
				info.m_nUserPermissions = cursor.getInt(cursor.getColumnIndex("UserPermissions"));
				
				info.m_sCustomName1 = cursor.getString(cursor.getColumnIndex("CustomName1"));
				info.m_sCustomName2 = cursor.getString(cursor.getColumnIndex("CustomName2"));
				info.m_sCustomName3 = cursor.getString(cursor.getColumnIndex("CustomName3"));
				info.m_sCustomName4 = cursor.getString(cursor.getColumnIndex("CustomName4"));
				info.m_sCustomName5 = cursor.getString(cursor.getColumnIndex("CustomName5"));
				info.m_sCustomName6 = cursor.getString(cursor.getColumnIndex("CustomName6"));
				info.m_sCustomName7 = cursor.getString(cursor.getColumnIndex("CustomName7"));
				info.m_sCustomName8 = cursor.getString(cursor.getColumnIndex("CustomName8"));
			}

			cursor.close();
		}
		
		dbHelper.closeDatabase();
		
		return info;
	}

    /**
     * 缓存账号、服务器地址和端口
     */
    public static void saveLoginPrefs() {
        // The password is written apart by savePassword, so the login paths store it only when
        // rememberPassword is set; commit writes before returning.
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putString("EcgNet_LoginAccount", account);
        editor.putString("EcgNet_LoginIP", server);
        editor.putString("EcgNet_LoginPort", port);
        editor.commit();
    }

    /**
     * 缓存密码
     */
    public static void savePassword() {
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putString("EcgNet_LoginPassword", password);
        editor.commit();
    }

    /**
     * 保存“记住密码”选择
     */
    public static void saveRemember() {
        // loadLoginPrefs reads this back into rememberPassword.
        SharedPreferences.Editor editor = AppUtils.prefs.edit();
        editor.putBoolean("EcgNet_LoginRemember", rememberPassword);
        editor.commit();
    }

    /**
     * 初始化设备地址标识
     *
     * <p>没有已保存的标识时, 使用一个生成的12位随机字符串作为设备标识</p>
     */
    public static void initDeviceAddress() {
        // A non-empty preference value takes precedence and is copied into the config file when
        // the file holds a different one. Otherwise the file's AddressID is used; when the file
        // has none, a new 12-character string is generated and written. The chosen value is then
        // stored in the preference too.
        SharedPreferences prefs = AppUtils.prefs;
        String fakeAddr = prefs.getString("EcgNet_FakeWifiMacAddress", "");
        String addrId = "";

        try {
            File file = new File(configPath);
            // A missing file is created empty, so addrId stays empty and the preference or a
            // generated value is used.
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(configPath);
                Properties properties = new Properties();

                properties.load(fileInputStream);
                addrId = properties.getProperty("AddressID");
                // Only a value of exactly 12 characters is kept; a 10-character value, for
                // example, is discarded and later replaced.
                if (addrId != null && addrId.length() == 12) { ;
                } else addrId = "";

                fileInputStream.close();
            } else file.createNewFile();

            if (!fakeAddr.isEmpty()) {
                if (!fakeAddr.equals(addrId)) {
                    // Writing the file replaces all of its properties with AddressID alone.
                    FileOutputStream outputStream = new FileOutputStream(configPath);
                    Properties properties = new Properties();

                    properties.setProperty("AddressID", fakeAddr);
                    properties.store(outputStream, null);
                    outputStream.close();
                }

                deviceId = fakeAddr;
            } else {
                if (addrId.isEmpty()) {
                    addrId = ECG_Analysis.getRandomString(12);

                    FileOutputStream outputStream = new FileOutputStream(configPath);
                    Properties properties = new Properties();

                    properties.setProperty("AddressID", addrId);
                    properties.store(outputStream, null);
                    outputStream.close();
                }

                SharedPreferences.Editor editor = AppUtils.prefs.edit();
                editor.putString("EcgNet_FakeWifiMacAddress", addrId);
                editor.commit();

                deviceId = addrId;
            }
        } catch (Exception ex) {
            // An I/O failure is printed and deviceId keeps its previous value.
            ex.printStackTrace();
        }
    }

    /**
     * 用服务器上的病人信息更新一条ecg记录
     *
     * @param cursor 指向当前ecg记录的游标
     * @param dbHelper
     */
    public static void importEcgRecord(Cursor cursor, EcgDatabaseHelper dbHelper) {
        // The record's ID column serves as the case number for the server query, with userHospital
        // passed as branch and an empty account. Nothing happens when ID is empty or the server
        // returns no patient ID.
        String patientId = cursor.getString(cursor.getColumnIndex("ID"));
        if (patientId != null && !patientId.isEmpty()) {
            NetPatientInfo netPatientInfo = queryPatientInfo(patientId, LoginManager.userHospital, "");
            if (netPatientInfo != null && netPatientInfo.m_sPatientId != null && !netPatientInfo.m_sPatientId.isEmpty()) {
                String age = AppUtils.extractNumber(netPatientInfo.m_sAge);

                // Columns and values pair by position, so both arrays must keep the same length
                // and order; CheckNumber takes m_sCheckNumber and ExamNumber takes m_sExamNo.
                String[] columns = new String[]{
                        "ID", "Name", "Age", "Gender", "ApplyDepartment", "HospitalizationNumber", "OutpatientNumber",
                        "CheckNumber", "ExamNumber", "BedNumber", "ApplyDateTime", "ApplyHospital", "ApplyBranch"
                };
                String[] values = new String[]{
                        netPatientInfo.m_sPatientId, netPatientInfo.m_sPatientName, age, netPatientInfo.m_sSex, netPatientInfo.m_sApplyDeptName, netPatientInfo.m_sHospitalNo,
                        netPatientInfo.m_sOutPatientNo, netPatientInfo.m_sCheckNumber, netPatientInfo.m_sExamNo, netPatientInfo.m_sBedNo, netPatientInfo.m_sApplyDate, netPatientInfo.m_sApplyHos,
                        netPatientInfo.m_sApplyBranch
                };
                String[] whereColumn = new String[] { "_id" };
                String[] whereValue = new String[] {
                        cursor.getString(cursor.getColumnIndex("_id"))
                };

                dbHelper.updateValues(
                        "ECG_DATA_TAB", columns, values, whereColumn, whereValue);

                // The record file is rewritten with the server's identity and request fields,
                // merged with the birthday, doctor, height, weight, blood pressure and custom
                // items read from the same cursor row.
                String recordPath =
                        AppUtils.AppPaths.dataDir + cursor.getString(cursor.getColumnIndex("FileName"));
                String recoId = netPatientInfo.m_sPatientId;
                String recoName = netPatientInfo.m_sPatientName;
                String recoGender = netPatientInfo.m_sSex;
                // Integer.parseInt throws NumberFormatException when the extracted age text is
                // empty or not a number, and the exception propagates to the caller.
                Integer recoAge = Integer.parseInt(age);
                int year = cursor.getInt(cursor.getColumnIndex("Birthday_Year"));
                int month = cursor.getInt(cursor.getColumnIndex("Birthday_Month"));
                int date = cursor.getInt(cursor.getColumnIndex("Birthday_Day"));
                String recoDeptId = netPatientInfo.m_sApplyDeptName;
                String recoInpatientNum = netPatientInfo.m_sHospitalNo;
                String recoOutpatientNum = netPatientInfo.m_sOutPatientNo;
                // The check number is passed as the exam number and the exam number as the order
                // number, matching the table columns set above.
                String recoExamNum = netPatientInfo.m_sCheckNumber;
                String recoBedNum = netPatientInfo.m_sBedNo;
                String recoOrderNum = netPatientInfo.m_sExamNo;
                String recoHospital = netPatientInfo.m_sApplyHos;
                String recoBranch = netPatientInfo.m_sApplyBranch;
                String recoDate = netPatientInfo.m_sApplyDate;
                String recoDoctor = cursor.getString(cursor.getColumnIndex("ApplyDoctor"));
                int recoHeight = cursor.getInt(cursor.getColumnIndex("Height"));
                int recoWeight = cursor.getInt(cursor.getColumnIndex("Weight"));
                int systolic = cursor.getInt(cursor.getColumnIndex("BloodPressure_Sys"));
                int diastolic = cursor.getInt(cursor.getColumnIndex("BloodPressure_Dia"));
                String[] itemNames = new String[]{
                        cursor.getString(cursor.getColumnIndex("Custom1Item")),
                        cursor.getString(cursor.getColumnIndex("Custom2Item")),
                        cursor.getString(cursor.getColumnIndex("Custom3Item")),
                        cursor.getString(cursor.getColumnIndex("Custom4Item")),
                        cursor.getString(cursor.getColumnIndex("Custom5Item")),
                        cursor.getString(cursor.getColumnIndex("Custom6Item")),
                        cursor.getString(cursor.getColumnIndex("Custom7Item")),
                        cursor.getString(cursor.getColumnIndex("Custom8Item"))
                };
                String[] itemContents = new String[]{
                        cursor.getString(cursor.getColumnIndex("Custom1Content")),
                        cursor.getString(cursor.getColumnIndex("Custom2Content")),
                        cursor.getString(cursor.getColumnIndex("Custom3Content")),
                        cursor.getString(cursor.getColumnIndex("Custom4Content")),
                        cursor.getString(cursor.getColumnIndex("Custom5Content")),
                        cursor.getString(cursor.getColumnIndex("Custom6Content")),
                        cursor.getString(cursor.getColumnIndex("Custom7Content")),
                        cursor.getString(cursor.getColumnIndex("Custom8Content"))
                };
                int customNum = cursor.getInt(cursor.getColumnIndex("CustomNumber"));

                EcgExporter.savePatientInfo(
                        recordPath, recoId, recoName, recoGender, recoAge, year, month, date,
                        recoDeptId, recoInpatientNum, recoOutpatientNum, recoExamNum, recoBedNum,
                        recoOrderNum, recoHospital, recoBranch, recoDate, recoDoctor, recoHeight,
                        recoWeight, systolic, diastolic, itemNames, itemContents, customNum);
            }
        }
    }

}
