/*
 * Command-line entry point that runs one export. It checks the arguments and builds the
 * parameters, then logs in, using a saved credential when needed. It connects to the database,
 * settles the server version and hands itself to a version-specific export worker, which reaches
 * the parameters, connection and file manager through the public getters. The setup steps in
 * iniExport must keep their order, because each step reads state that an earlier one set. Unless
 * NO_PACK is set, the work directory is packed into the target file as TAR or ZIP, and a shutdown
 * hook passes that directory to Util.removeDirectory. The process exits with 0 on success and 1 on
 * failure.
 */
package com.m.expimp.exporter;

import com.m.expimp.ProductConstants;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ParseCommand;
import com.m.expimp.common.Utils;
import com.m.expimp.common.Wallet;
import com.m.expimp.exporter.v3.ExportInfo3;
import com.m.expimp.exporter.v4.ExportInfo4;
import com.m.expimp.exporter.v4sp1.ExportInfo4SP1;
import com.m.expimp.exporter.v5.ExportInfo5;
import com.m.expimp.exporter.v5sp1.ExportInfo5SP1;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class ExportMain
{
	/**
	 * Stays -1 until checkExportMode sets it to FULL, USER or TABLE. checkExportMode throws if
	 * none applies.
	 */
	private int         			expMode  = -1;	
	private ParamManager       		exportParam;	
	/**
	 * Static, so main's catch block can pass it to FileManager.printMessage. It stays null until
	 * createFileManager runs, which happens late in iniExport.
	 */
	private static FileManager      exportFile;	
	private ConnManager       		exportConn;
	private ParseCommand			exportParse;
	/**
	 * Writes or reads the credential file in checkWalletAndSaveCredential.
	 */
	private Wallet wallet = new Wallet();
	
	/**
	 * main's finally passes this to System.exit. It is set to 1 by printExportFail and by the
	 * branch for an unknown version.
	 */
	private int exitCode = 0;
	

	private static void printVersion()
	{
		System.out.println(Utils.makeVersionInfo(ProductConstants.EXP_PRODUCT));
	}
	
	/**
	 * Returns false after printing usage when there are no arguments or when "-h" is the only
	 * argument. With other arguments, "-h" prints usage and the run goes on. For example, ["-h"]
	 * gives false and ["-h", "FULL=Y"] prints usage, then gives true.
	 */
	private static boolean checkParameters(String[] args)
	{
		if(args.length == 0)
		{
			printUsage();
			return false;
		}
		
		for(int i=0; i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-h"))
			{
				printUsage();
				if(args.length == 1) return false;
				else return true;
			}
		}
		
		return true;
	}
	
	private static void printUsage()
	{
		System.out.println(
				Messages.get("Export.usage.start") 
				+ ProductConstants.EXP_PRODUCT
				+ " [PARAMETER1=VALUE] [PARAMETER2=VALUE] ..."
				+ "\n" + Messages.get("Export.usage.parameters")
				+ "\n  CFGFILE            " + Messages.get("Export.usage.line01") 
				+ "\n  CONSTRAINT         " + Messages.get("Export.usage.line21") 
				+ "\n  FILE               " + Messages.get("Export.usage.line07") + ParamManager.DEF_DAT			
				+ "\n  FULL               " + Messages.get("Export.usage.line13")  	
				+ "\n  GRANT              " + Messages.get("Export.usage.line20") 
				+ "\n  INDEX              " + Messages.get("Export.usage.line19") 
				+ "\n  IP                 " + Messages.get("Export.usage.line04") + ParamManager.DEF_IP		
				+ "\n  LOG                " + Messages.get("Export.usage.line11") 	
				+ "\n  LOGDIR             " + Messages.get("Export.usage.line26") 		
				+ "\n  NO_PACK_DIR        " + Messages.get("Export.usage.line08")
				+ "\n                     " + Messages.get("Export.usage.line09") 		
				+ "\n  OVERWRITE          " + Messages.get("Export.usage.line10") + "N"  					
				+ "\n  PASSWORD           " + Messages.get("Export.usage.line03")				
				+ "\n  PORT               " + Messages.get("Export.usage.line05") + ParamManager.DEF_PORT			
				+ "\n  QUERY              " + Messages.get("Export.usage.line17") 
				+ "\n                     " + Messages.get("Export.usage.line18") 
				+ "\n  ROWS               " + Messages.get("Export.usage.line22")
				+ "\n  SAVE_CREDENTIAL    " + Messages.get("Export.usage.line27")
				+ "\n  SCRIPT             " + Messages.get("Export.usage.line23")						
				+ "\n  SID                " + Messages.get("Export.usage.line06") 					
				+ "\n  TABLE              " + Messages.get("Export.usage.line15") 
				+ "\n                     " + Messages.get("Export.usage.line16")
				+ "\n  THREAD_CNT         " + Messages.get("Export.usage.line24")
				+ "\n  USER               " + Messages.get("Export.usage.line14") 			
				+ "\n  USERNAME           " + Messages.get("Export.usage.line02") 
				+ "\n" 	);
	}


	private static void printHiddenOptions() 
	{
        System.out.println("\nHidden parameters:" +
							"\n  INDEX_PARALLEL_CNT  Index DDL\u5360\uc3d9\uc619 PARALLEL \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619." +
							"\n                      -1:NOPARALLEL(\u5360\uc369\ubcf8)/0<=N:PARALLEL");
	}

	public static void main(final String[] args)
	{
		
		printVersion();
		
		// Returns before any exporter exists, so the finally block, System.exit and the cleanup
		// hook are all skipped.
		if (! checkParameters(args)) return;
		
		// Only a lone "-ap" prints all parameters. It gets here because checkParameters treats
		// only "-h" specially.
		if (args.length == 1 && args[0].equals("-ap"))
		{
			printAllParameter();
			return;
		}
		
		final ExportMain exporter = new ExportMain();
		
		try
		{
			exporter.iniExport(args);
			
			// The hook is registered only after iniExport succeeds, so a failure during setup
			// leaves the work directory alone. With NO_PACK the directory is kept.
			if (!exporter.exportParam.isNoPack())
			{
				Runtime.getRuntime().addShutdownHook(new Thread()
				{
					public void run()
					{
						if (exporter.exportParam != null)
						{
							Util.removeDirectory(exporter.exportParam.getDirName());
						}
					}
				});
			}			
	
			// Asks the connection metadata again for any code other than the legacy 2 and 3,
			// instead of reusing the value checkServerVer stored. Both calls map the same string
			// the same way.
			int serverVer = exporter.getRealServerVer();
			
			AbstractExportInfo exportInfo;
			// SERVER_VER_6 reuses the 5SP1 worker. SERVER_VER_2 passes checkServerVer as a legacy
			// code but has no branch here, so it ends in the unknown-version path.
			if (serverVer == Constant.SERVER_VER_3)
			{	
				exportInfo = new ExportInfo3(exporter);
			}
			else if (serverVer == Constant.SERVER_VER_4)
			{	
				exportInfo = new ExportInfo4(exporter);
			}
			else if (serverVer == Constant.SERVER_VER_4_SP1)
			{
				exportInfo = new ExportInfo4SP1(exporter);
			}
			else if (serverVer == Constant.SERVER_VER_5)
			{
				exportInfo = new ExportInfo5(exporter);
			}
			else if (serverVer == Constant.SERVER_VER_5_SP1)
			{
				exportInfo = new ExportInfo5SP1(exporter);
			}
			else if (serverVer == Constant.SERVER_VER_6)
			{
				exportInfo = new ExportInfo5SP1(exporter);
			}
			else
			{	
				System.err.println(Messages.get("ExportMain.0")
						+ exporter.exportParam.getServerVer());
				printUsage();
				exporter.setExitCode(1);
				return;
			}
			

			// Packing and the end message run only if start returns normally. Any exception skips
			// to the catch.
			exportInfo.start();

			if (!exporter.exportParam.isNoPack())
			{
				exporter.pack();
			}
			exporter.printExportEnd();
		}
		catch (Exception e)
		{
			// printExportFail sets the exit code to 1. After this return the finally block still
			// closes resources and exits.
			e.printStackTrace();
			FileManager.printMessage(exportFile, e.getMessage());
			exporter.printExportFail();
			return;
		}
		finally
		{
			// Runs on every path once the exporter exists, including the early return for an
			// unknown version. The exit code is 0 unless printExportFail or that return set 1, and
			// exiting also fires the cleanup hook.
			exporter.finExport();
			System.exit(exporter.getExitCode());
		}
	}

	/**
	 * Works in two modes. When SAVE_CREDENTIAL names a file, it stores USERNAME and PASSWORD there
	 * and ends the process, with 0 on success or 1 if either value is empty, so no export runs.
	 * Otherwise, when both values are empty, it fills them from the default wallet. Any
	 * System.exit here comes before the cleanup hook is registered.
	 */
	private void checkWalletAndSaveCredential() throws Exception {
		String fileName = exportParam.getSaveCredential();
		if (fileName != null && fileName.length() != 0) {
			String userName = exportParam.getUserName();
			String password = exportParam.getPassWord();
			
			if (userName == null || userName.length() == 0) {
				String msg = "Failed to save Credential, USERNAME not specified: " + fileName;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}
			
			if (password == null || password.length() == 0) {
				String msg = "Failed to save Credential, PASSWORD not specified: " + fileName;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}
			
			Properties prop = new Properties();
			prop.setProperty("USERNAME", userName);
			prop.setProperty("PASSWORD", password);
			wallet.saveToWallet(fileName, prop);
			
			String msg = "Credential saved: " + fileName;
			System.out.println(msg);
			MLogger.INFO(msg);
			System.exit(0);
		}
		else {
			String userName = exportParam.getUserName();
			String password = exportParam.getPassWord();
			// The wallet is read only when both values are missing. If just one is given,
			// checkParam rejects the missing one.
			if ((userName == null || userName.length() == 0) && (password == null || password.length() == 0)) {
				Properties prop = wallet.readFromWallet(null);
				// A null wallet result leaves both values empty, so checkParam then throws.
				if (prop != null) {
					userName = prop.getProperty("USERNAME");
					password = prop.getProperty("PASSWORD");
					
					exportParam.setValue(ParamManager.USERNAME, userName);
					exportParam.setValue(ParamManager.PASSWORD, password);
				}
			}
		}
	}
	

	public ExportMain()
	{
	}
	

	/**
	 * The order is required. Parsing fills the parameters that set the log level and log
	 * directory. The wallet may supply credentials before checkParam tests them. The connection
	 * must exist before the version is read from its metadata. printExportBegin needs both the
	 * file manager and the mode.
	 */
	private void iniExport(String[] args) throws Exception
	{
		createParamManager();

		parseArgument(args);
		
		MLogger.setLogLevel(exportParam.getLogLvl());
		MLogger.setDir(exportParam.getLogDir().getAbsolutePath());
		// The product name picks the log file name. Any product other than kdexport writes to
		// tbExport.log.
		if (ProductConstants.EXP_PRODUCT.equalsIgnoreCase("kdexport")) {
			MLogger.setFileName("kdExport.log");
		}
		else {
			MLogger.setFileName("tbExport.log");
		}
		MLogger.start(ProductConstants.BRAND, ProductConstants.EXP_PRODUCT, ProductConstants.MAJOR + "." + ProductConstants.MINOR + " " + ProductConstants.REVISION + " " + ProductConstants.BUILD_BRANCH + " " + ProductConstants.BUILD_PATCHFILES);
		MLogger.TRACE("Parameters=" + Utils.mergeArgsForLog(args));
		
		checkWalletAndSaveCredential();

		checkParam();

		databaseConnect();
		
		checkServerVer();

		createFileManager();

		checkExportMode();

		printExportBegin();
	}

	private void createParamManager()
	{
    	exportParam = new ParamManager();
	}

	private void parseArgument(String[] args) throws Exception
	{
        exportParse = new ParseCommand(args, exportParam);

        exportParse.makeArgString();
	}

	/**
	 * Checks run in order and the first failure throws. Empty USERNAME, PASSWORD or FILE is
	 * rejected. FILE equal to LOG is rejected. An existing FILE is rejected unless OVERWRITE is
	 * set. An invalid character set is rejected.
	 */
	private void checkParam() throws Exception
	{
		if (exportParam.getUserName().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.2"));
		}
		if (exportParam.getPassWord().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.3"));
		}
		if (exportParam.getFile().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.4"));
		}

		if (exportParam.getFile().equals(exportParam.getLog()))
		{
			throw new Exception(Messages.get("ExportMain.5"));
		}

		// The path is tested as given, so a relative FILE is resolved against the process's
		// working directory.
		if (!exportParam.isOverWrite() && existFile(exportParam.getFile()))
			{
				throw new Exception(Messages.get("ExportMain.6"));
			}

		if (!exportParam.isVaildCharSet()) {
			// The message lists entries 1 to 6 of CHARSET_LIST. Index 0 is not shown.
			throw new Exception(Messages.get("ExportMain.7")
				+ "\t" + ParamManager.CHARSET_LIST[1] + "\n"
				+ "\t" + ParamManager.CHARSET_LIST[2] + "\n"
				+ "\t" + ParamManager.CHARSET_LIST[3] + "\n"
				+ "\t" + ParamManager.CHARSET_LIST[4] + "\n"
				+ "\t" + ParamManager.CHARSET_LIST[5] + "\n"
				+ "\t" + ParamManager.CHARSET_LIST[6]
			);
		}
	}

	private static void printAllParameter() 
	{
		printUsage();
		FileManager.printMessage(Messages.get("ExportMain.33"));
	}
	
	private void databaseConnect() throws Exception
	{
		String charSet = exportParam.getCharacterSet();
		// The MS949 to MSWIN949 rename applies only to the value passed to ConnManager.
		// exportParam keeps MS949.
		if ("MS949".equals(charSet)) {
			charSet = "MSWIN949";
		}
		exportConn = new ConnManager(exportParam.getUserName(), 
				exportParam.getPassWord(), 
				exportParam.getIp(), 
				exportParam.getPort(), 
				exportParam.getSid(),
				exportParam.getThreadCnt(),
				exportParam.getServerVer(),
				charSet,
				ProductConstants.EXP_PRODUCT);
		exportConn.dbConnect();
	}

	private void createFileManager() throws Exception
	{
		// Assigns the static field that main's catch block and getExportFile read.
		exportFile = new FileManager(exportParam.getDirName(), exportParam.getLog(), Constant.EXPORT);
	}
	
	private void printExportBegin()
	{
		// If no mode matched, the line holds only the date.
		StringBuffer sb = new StringBuffer("");
		
		if (expMode == Constant.FULL)
		{
			sb.append(Messages.get("ExportMain.34"));
		} 
		else if (expMode == Constant.USER)
		{
			sb.append(Messages.get("ExportMain.35") + exportParam.getUser());
		} 
		else if (expMode == Constant.TABLE)
		{
			sb.append(Messages.get("ExportMain.36") + exportParam.getTable());
		}		
		Date date = new Date();		
		sb.append(": " + date.toString());
		exportFile.trace(sb.toString(), true);
	}
	
	private void printExportEnd()
	{
		Date date = new Date();		
		FileManager.printMessage(exportFile, Messages.get("ExportMain.37") + date.toString());
		MLogger.INFO(Messages.get("ExportMain.38") + date.toString());
	}
	
	private void printExportFail()
	{
		Date date = new Date();		
		FileManager.printMessage(exportFile, Messages.get("ExportMain.39") + date.toString());
		MLogger.INFO(Messages.get("ExportMain.40") + date.toString());
		setExitCode(1);
	}		

	// Modes: 0 = full, 1 = user, 2 = table
	private void checkExportMode() throws Exception
	{
		// Uses non-short-circuit & and |, so all operands are evaluated, and getUser and getTable
		// must both be non-null even when FULL is set. It rejects FULL combined with USER or
		// TABLE, and USER combined with TABLE. For example, FULL=N, USER="a", TABLE="" passes and
		// gives USER. FULL=Y, TABLE="t" throws.
		if ((exportParam.isFull()
				& (exportParam.getUser().trim().length() > 0 | exportParam
						.getTable().trim().length() > 0))
				| (!exportParam.isFull()
						& exportParam.getUser().trim().length() > 0 & exportParam
						.getTable().trim().length() > 0))
		{
			throw new Exception(Messages.get("ExportMain.41"));
		}

		if (exportParam.isFull())
		{
			expMode = Constant.FULL;
		}
		else if (exportParam.getUser().trim().length() > 0)
		{
			expMode = Constant.USER;
		} 
		else if (exportParam.getTable().trim().length() > 0)
		{
			expMode = Constant.TABLE;
		}

		// Reached when none of FULL, USER or TABLE was given. expMode is then still -1.
		if (expMode != Constant.FULL
				&& expMode != Constant.USER
				&& expMode != Constant.TABLE)
		{
			throw new Exception(Messages.get("ExportMain.42"));
		}
	}

	/**
	 * Each resource is tested for null because setup can fail before it is created. Runs from
	 * main's finally on every path once the exporter exists.
	 */
	private void finExport()
	{
		if (exportConn != null)
		{
			exportConn.close();
		}

		if (exportFile != null)
		{
			exportFile.logClose();
		}

		if (exportParam != null)
		{
			exportParam.close();
		}
	}	
	
	/**
	 * Any pack type other than TAR_PACK_TYPE uses ZIP. On failure, the original message goes to
	 * the log and a new exception naming the target file is thrown in its place, so main reports
	 * the export as failed.
	 */
	private void pack() throws Exception
	{		
		FileManager.printMessage(exportFile, Messages.get("ExportMain.43"));
		ExportPack exportPack;
		try
		{
			if (exportParam.getPackType().equals(ParamManager.TAR_PACK_TYPE))
			{
				exportPack = new TarExportPack();
			} 
			else
			{
				exportPack = new ZipExportPack();
			}
			exportPack.pack(exportParam.getDirName(), exportParam.getFile());
		} 
		catch (Exception e)
		{
			FileManager.printMessage(exportFile, e.getMessage());
			throw new Exception(Messages.get("ExportMain.44") + exportParam.getFile());			
		}
	}	
	
	public FileManager getExportFile()
	{
		return exportFile;
	}

	public int getExportMode()
	{
		return expMode;
	}

	public ParamManager getExportParam()
	{
		return exportParam;
	}

	public ConnManager getExportConn()
	{
		return exportConn;
	}

	public int getExpMode()
	{
		return expMode;
	}

	/**
	 * Tests only existence, so a directory with that name also counts.
	 */
	public boolean existFile(String targetFileName)
	{
		File file = new File(targetFileName);

		return file.exists();
	}

	// Maps the product version reported by the server to the internal version code
	public int getRealServerVer() throws SQLException
	{
		// Legacy codes 2 and 3 are taken straight from the parameter, without asking the server.
		int serverVersion = exportParam.getServerVer();
		
		if (isLegacyServerVer(serverVersion)) return serverVersion;		

		Connection conn = exportConn.getMainConn();

		// The cast throws ClassCastException if the driver returns another metadata type.
		MInternalDatabaseMetaData metaData = (MInternalDatabaseMetaData) conn.getMetaData();
		String version = metaData.getDatabaseProductVersion();
		// A null product version is treated as SERVER_VER_3.
		if (version == null)
		{
			System.out.println(Messages.get("ExportMain.45"));
			serverVersion = Constant.SERVER_VER_3;
		}
		else 
		{				
			if (version.equalsIgnoreCase("4"))
			{	
				serverVersion = Constant.SERVER_VER_4;
			}
			else if (version.equalsIgnoreCase("4SP1"))
			{
				serverVersion = Constant.SERVER_VER_4_SP1;
			}
			else if (version.equalsIgnoreCase("5"))
			{
				serverVersion = Constant.SERVER_VER_5;
			}
			else if (ProductConstants.EXP_PRODUCT.equalsIgnoreCase("upexport") && version.equalsIgnoreCase("6")) 
			{
				serverVersion = Constant.SERVER_VER_5;
			}
			else if (version.equalsIgnoreCase("5SP1"))
			{
				serverVersion = Constant.SERVER_VER_5_SP1;
			}
			else if (ProductConstants.EXP_PRODUCT.equalsIgnoreCase("upexport") && version.equalsIgnoreCase("6SP1"))
			{
				serverVersion = Constant.SERVER_VER_5_SP1;
			}
			else if (ProductConstants.EXP_PRODUCT.equalsIgnoreCase("upexport") && version.equalsIgnoreCase("7"))
			{
				serverVersion = Constant.SERVER_VER_6;
			}
			else if (version.equalsIgnoreCase("6"))
			{
				serverVersion = Constant.SERVER_VER_6;
			}
			else 
			{
				// An unmatched string leaves the parameter's value in place. checkServerVer may
				// then reject it.
				System.err.println(Messages.get("ExportMain.46"));
			}
		}
		return serverVersion;
	}
	
	private boolean isLegacyServerVer(int version)
	{
		if (version == Constant.SERVER_VER_2 || version == Constant.SERVER_VER_3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void checkServerVer() throws Exception
	{
		int serverVer = getRealServerVer();
		
		// Accepts the legacy codes 2 and 3 and the codes 4, 4SP1, 5, 5SP1 and 6. The error shows
		// the parameter's value, not the resolved one.
		if (!isLegacyServerVer(serverVer)
				&& serverVer != Constant.SERVER_VER_4
				&& serverVer != Constant.SERVER_VER_4_SP1
				&& serverVer != Constant.SERVER_VER_5
				&& serverVer != Constant.SERVER_VER_5_SP1
				&& serverVer != Constant.SERVER_VER_6
				)
		{
			throw new Exception(Messages.get("ExportMain.47")
					+ exportParam.getServerVer());
		}

		// Stores the resolved code back, so later getServerVer calls return it.
		exportParam.setServerVer(Integer.toString(serverVer));		
	}

	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}

	public int getExitCode()
	{
		return exitCode;
	}
}
