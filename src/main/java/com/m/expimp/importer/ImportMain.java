/*
 * Drives one import run from the command line: main screens the arguments, then initImport builds
 * the parameters, logging, wallet handling, validation, database connection, optional unpacking,
 * file manager, import mode and server charset, in that order. readExportInfo then reads the dump
 * header for the exporter and database versions and the export charsets. main uses those versions
 * and the SERVER_VER parameter to choose an ImportInfo3, ImportInfo4 or ImportInfo5SP1, passes it
 * this instance and starts it; that object reads the run's state through the getters here. The
 * file manager and the version numbers are static, so they are shared by every instance in the
 * JVM. Once the try block in main is entered, its finally closes resources through finImport and
 * exits with the code that printImportFail sets.
 */
package com.m.expimp.importer;

import com.m.expimp.ProductConstants;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ParseCommand;
import com.m.expimp.common.Utils;
import com.m.expimp.common.Wallet;
import com.m.expimp.importer.converter.Charset;
import com.m.expimp.importer.v3.ImportInfo3;
import com.m.expimp.importer.v4.ImportInfo4;
import com.m.expimp.importer.v5sp1.ImportInfo5SP1;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.util.fsc.DatabaseMetadata;
import com.m.util.fsc.DatabaseMetadataFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * The main class to import data into the TIBERO from file.
 */

public class ImportMain
{
	/**
	 * Stays -1 until checkImportMode picks FULL, USER, FROMUSER_TOUSER or TABLE; that check throws
	 * if none applies, so later code sees only those four values.
	 */
	private int importMode = -1;

	private ParamManager importParam;

	/**
	 * Static so the static main can pass it to printMessage in its catch; it stays null until
	 * createFileManager runs inside initImport.
	 */
	private static FileManager importFile;

	private ConnManager importConn;

	private ParseCommand importParse;
	
	/**
	 * Used both to store credentials in save mode and to read them back when none are given.
	 */
	private Wallet wallet = new Wallet();

	@SuppressWarnings("unused")
	private DatabaseMetadata tbDatabaseMetadata = null;
	
	@SuppressWarnings("unused")
  private int serverRevision = 0;

	/**
	 * Starts at 0 and becomes 1 through printImportFail; main hands it to System.exit and also
	 * checks it after readExportInfo.
	 */
	private int exitCode = 0;

	/**
	 * Filled from the dump header by readExportInfo; main selects the importer version from these
	 * values.
	 */
	public static int exporterMajorVersion;
	public static int exporterMinorVersion;
	public static int dbMajorVersion;
	public static int dbMinorVersion;

	/**
	 * Export charset read from the header; compared with impCharSet to set charConv.
	 */
	private String expCharSet;
	/**
	 * Server charset taken from the connection metadata in setImpCharSet.
	 */
	private String impCharSet;
	/**
	 * Starts as the NCHARSET parameter; readExportInfo fills it in only when it is empty.
	 */
	private String expNCharSet;
	/**
	 * True when impCharSet and expCharSet differ as exact, case-sensitive strings.
	 */
	protected boolean charConv;
	
	/**
	 * Method description : Checks wallet and reset username and password
	 * @throws Exception
	 * @see
	 */
	private void checkWalletAndSaveCredential() throws Exception
	{
		// A non-empty file name means save mode: the given user name and password are written to
		// that wallet file and the process exits without importing, with status 1 if either value
		// is missing and 0 after saving.
		String fn = importParam.getSaveCredential();
		
		if(null != fn && 0 != fn.length())
		{
			String userName = importParam.getUserName();
			String password = importParam.getPassWord();
			if(null == userName || 0 == userName.length())
			{
				String msg = com.m.expimp.common.Messages.getString("Wallet.1") + fn;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}
			
			if(null == password || 0 == password.length())
			{
				String msg = com.m.expimp.common.Messages.getString("Wallet.2") + fn;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}
			
			Properties prop = new Properties();
			// These keys match the ones the else branch reads back from the wallet.
			prop.setProperty("USERNAME", userName);
			prop.setProperty("PASSWORD", password);
			wallet.saveToWallet(fn, prop);
			
			String msg = com.m.expimp.common.Messages.getString("Wallet.3") + fn;
			System.out.println(msg);
			MLogger.INFO(msg);
			System.exit(0);
		}
		else
		{
			String userName = importParam.getUserName();
			String password = importParam.getPassWord();
			// Only when both user name and password are empty; if just one is given, neither is
			// replaced from the wallet.
			if((null == userName || 0 == userName.length()) && (null == password || 0 == password.length()))
			{
				// Reset credential
				Properties prop = wallet.readFromWallet(null);
				if(null != prop)
				{
					userName = prop.getProperty("USERNAME");
					password = prop.getProperty("PASSWORD");
					importParam.setValue("USERNAME", userName);
					importParam.setValue("PASSWORD", password);
				}
			}
		}
	}

	/**
	 * Method description : initialize parameter, file, db connection
	 * 
	 * @param args
	 * @throws Exception
	 * @see
	 */
	private void initImport(String[] args) throws Exception
	{
		// Order matters: parameters are parsed before logging is configured from them, credentials
		// are settled before checkParam validates them, the connection is opened before
		// setImpCharSet reads its metadata, and unpacking into the directory happens before
		// createFileManager is given that directory.
		createParamManager();
		parseArgument(args);

		MLogger.setLogLevel(importParam.getLogLvl());
		MLogger.setDir(importParam.getLogDir().getAbsolutePath());

		if ( ProductConstants.IMP_PRODUCT.equalsIgnoreCase("kdimport") )
		{
			MLogger.setFileName("kdImport.log");
		}
		else
		{
			MLogger.setFileName("tbImport.log");
		}
		
		MLogger.start(ProductConstants.BRAND, ProductConstants.IMP_PRODUCT, ProductConstants.MAJOR + "." + ProductConstants.MINOR 
																		+ " " + ProductConstants.REVISION + " " 
																		+ ProductConstants.BUILD_BRANCH + " " 
																		+ ProductConstants.BUILD_PATCHFILES);

		MLogger.TRACE("Parameters=" + Utils.mergeArgsForLog(args));

		// In save mode this call ends the process, so nothing after it runs.
		checkWalletAndSaveCredential();
		
		checkParam();

		databaseConnect();

		// The shutdown hook in main tests the same flag to decide whether to delete the directory.
		if (!importParam.isNoPack())
		{
			unPack();
		}

		createFileManager();
		checkImportMode();
		setImpCharSet();
		setExpNationalCharSet();
		printImportBegin();
		
		setServerInfo();
	}

	private void setImpCharSet() throws Exception
	{
		try
		{
			// The cast requires the driver's metadata to be MInternalDatabaseMetaData; otherwise a
			// ClassCastException, which this catch does not handle, propagates to main's catch.
			impCharSet = ( ( MInternalDatabaseMetaData ) ( importConn.getMainConn().getMetaData() ) ).getServerCharSet();
		}
		catch ( SQLException e )
		{
			throw new Exception( Messages.getString( "ImportMain.2" ) + e.getErrorCode()  + ": " + e.getMessage() );
		}

		importFile.trace( Messages.getString( "ImportMain.3" ) + impCharSet, true );
		// The same MSWIN949-to-MS949 rename is applied to both export charsets in readExportInfo,
		// so the comparison that sets charConv sees one spelling on both sides.
		if ( impCharSet.equalsIgnoreCase( "MSWIN949" ) )
			impCharSet = "MS949";
	}

	private void setExpNationalCharSet() throws Exception
	{
		// A non-empty value here wins over the code stored in the dump header.
		expNCharSet = importParam.getNationalCharacterSet();
	}

	/**
	 * Method description : create parameter class
	 */
	private void createParamManager()
	{
		importParam = new ParamManager();
	}

	/**
	 * Method description : parsing import paramter
	 * 
	 * @param args
	 * @throws Exception
	 * @see
	 */
	private void parseArgument(String[] args) throws Exception
	{
		importParse = new ParseCommand(args, importParam);
		importParse.makeArgString();
	}

	/**
	 * Method description : check parameters
	 * 
	 * @throws Exception
	 * @see
	 */
	private void checkParam() throws Exception
	{
		// Checks run in order and the first failure throws, so one problem is reported per run.
		if (importParam.getUserName().equals(""))
		{
			throw new Exception(Messages.getString("ImportMain.4"));
		}

		if (importParam.getPassWord().equals(""))
		{
			throw new Exception(Messages.getString("ImportMain.5"));
		}

		if (importParam.getFile().equals(""))
		{
			throw new Exception(Messages.getString("ImportMain.6"));
		}

		// The dump file and the log file must be different files.
		if (importParam.getFile().equals(importParam.getLog()))
		{
			throw new Exception(Messages.getString("ImportMain.7"));
		}
		
		if (!importParam.isVaildCharSet())
		{
			throw new Exception(Messages.getString("ImportMain.8")
					+"   "+ParamManager.CHARSET_LIST[1] + "\n"
					+"   "+ParamManager.CHARSET_LIST[2] + "\n"
					+"   "+ParamManager.CHARSET_LIST[3] + "\n"
					+"   "+ParamManager.CHARSET_LIST[4] + "\n"
					+"   "+ParamManager.CHARSET_LIST[5] + "\n"
					+"   "+ParamManager.CHARSET_LIST[6] );
		}
		
		if(!importParam.isVaildNationalCharSet())
		{
		  throw new Exception(Messages.getString( "ImportMain.9" )
          +"   "+ParamManager.NCHARSET_LIST[1] + "\n"
          +"   "+ParamManager.NCHARSET_LIST[2] + "\n"
          +"   "+ParamManager.NCHARSET_LIST[3] + "\n"
          +"   "+ParamManager.NCHARSET_LIST[4] + "\n"
          +"   "+ParamManager.NCHARSET_LIST[5] + "\n"
          +"   "+ParamManager.NCHARSET_LIST[6] );
		}

		if (!importParam.isVaildBuffSize())
		{
			throw new Exception(Messages.getString("ImportMain.10")+Messages.getString("ImportMain.11")+ParamManager.DEF_MAX_MAPPED_BYTE_BUFFER+Messages.getString("ImportMain.12"));
		}

		if (!importParam.isVaildBindBuffSize())
		{
			throw new Exception(Messages.getString("ImportMain.13")+Messages.getString("ImportMain.14")+(ParamManager.DEF_MAX_BIND_SIZE - ParamManager.EXTRA_SIZE)+Messages.getString("ImportMain.15"));
		}
		
		// An over-limit bind buffer only prints a warning; the import continues.
		if (importParam.isOverLimitBindBuffSize())
		{
			FileManager.printMessage(Messages.getString("ImportMain.16")+Messages.getString("ImportMain.17"));
		}
	}

	/**
	 * Method description :print usage
	 * 
	 * @see
	 */
	private static void printUsage()
	{
		FileManager
				.printMessage(Messages.getString("ImportMain.18")
						+ " "
						+ ProductConstants.IMP_PRODUCT
						+ " "
						+ Messages.getString("ImportMain.19")
						+ Messages.getString("ImportMain.20")
						+ Messages.getString("ImportMain.21")
						+ Messages.getString("ImportMain.22")
						+ Messages.getString("ImportMain.23")
						+ ParamManager.DEF_IP
						+ Messages.getString("ImportMain.24")
						+ ParamManager.DEF_PORT
						+ Messages.getString("ImportMain.25")
						+ Messages.getString("ImportMain.26")
						+ ParamManager.DEF_DAT
						+ Messages.getString("ImportMain.27")
						+ Messages.getString("ImportMain.28")
						+ Messages.getString("ImportMain.29")
						+ Messages.getString("ImportMain.30")
						+ Messages.getString("ImportMain.31")
						+ Messages.getString("ImportMain.32")
						+ Messages.getString("ImportMain.33")
						+ Messages.getString("ImportMain.34")
						+ Messages.getString("ImportMain.35")
						+ Messages.getString("ImportMain.36")
						+ Messages.getString("ImportMain.parameter.ROLE.usage")
						+ Messages.getString("ImportMain.parameter.DBLINK.usage")
						+ Messages.getString("ImportMain.parameter.PSM.usage")
						+ Messages.getString("ImportMain.parameter.SEQUENCE.usage")
						+ Messages.getString("ImportMain.Parameter.SYNONYM.usage")
						+ Messages.getString("ImportMain.Parameter.TRIGGER.usage")
						+ Messages.getString("ImportMain.37")
						+ Messages.getString("ImportMain.38")
						+ Messages.getString("ImportMain.parameter.P_DPL.usage")
						+ Messages.getString("ImportMain.Parameter.SAVE_CREDENTIAL.usage")
						+ Messages.getString("ImportMain.41")
						+ Messages.getString("ImportMain.42")
						+ Messages.getString("ImportMain.44")
						+ Messages.getString("ImportMain.45")
						+ ParamManager.DEF_MAX_MAPPED_BYTE_BUFFER
						+ Messages.getString("ImportMain.46")
						+ Messages.getString("ImportMain.47")
						+ Constant.MEGA
						+ Messages.getString("ImportMain.48")
						+ Messages.getString("ImportMain.49")
						+ ParamManager.DEF_SERVER_VER
						+ Messages.getString("ImportMain.50"));

	}

	/**
	 * Method description : print parameters
	 * 
	 * @see
	 */
	private static void printAllParameter()
	{
		printUsage();

		FileManager.printMessage(Messages.getString("ImportMain.51") + Messages.getString("ImportMain.52"));
	}

	/**
	 * Method description : create file manager
	 * 
	 * @throws Exception
	 * @see
	 */
	private void createFileManager() throws Exception
	{
		importFile = new FileManager(importParam.getDirName(), importParam.getLog(), Constant.IMPORT);
	}

	/**
	 * Method description : connect db
	 * 
	 * @throws Exception
	 * @see
	 */
	private void databaseConnect() throws Exception
	{
		importConn = new ConnManager(importParam.getUserName(), importParam.getPassWord(), importParam.getIp(), importParam.getPort(), importParam.getSid(),
				importParam.getThreadCnt(), importParam.getServerVer(), importParam.getCharacterSet() ,ProductConstants.IMP_PRODUCT);

		importConn.dbConnect();
	}

	/**
	 * Method description : uncompress file
	 * 
	 * @throws Exception
	 * @see
	 */
	private void unPack() throws Exception
	{
		ImportUnPack importUnpack;
		FileManager.printMessage(importFile, Messages.getString("ImportMain.53"));
		try
		{
			// The match is exact and case-sensitive; any other pack type, including "tar", uses
			// the zip unpacker.
			if (importParam.getPackType().equals("TAR"))
			{
				importUnpack = new TarImportUnPack();
			}
			else
			{
				importUnpack = new ZipImportUnPack();
			}

			importUnpack.unPack(importParam.getFile(), importParam.getDirName());
		}
		catch (Exception e)
		{
			FileManager.printMessage(importFile, e.getMessage());
			// The underlying cause appears only in the message printed above; the thrown exception
			// names just the file.
			throw new Exception(Messages.getString("ImportMain.54") + importParam.getFile());
		}
	}

	/**
	 * Method description : print import start
	 * 
	 * @throws Exception
	 * 
	 * @see
	 */
	private void printImportBegin() throws Exception
	{

		StringBuffer sb = new StringBuffer("");

		// checkImportMode has already thrown for any other mode, so exactly one branch applies.
		if (importMode == Constant.FULL)
		{
			sb.append(Messages.getString("ImportMain.55"));
		}
		else if (importMode == Constant.USER)
		{
			sb.append(Messages.getString("ImportMain.56") + importParam.getUser());
		}
		else if (importMode == Constant.TABLE)
		{
			sb.append(Messages.getString("ImportMain.57") + importParam.getTable());
		}
		else if(importMode == Constant.FROMUSER_TOUSER)
		{
		  // Both user names are upper-cased only in this message.
		  sb.append( Messages.getFormattedString( "ImportMain.64", new Object[] {importParam.getFromUser().toUpperCase(), importParam.getToUser().toUpperCase()} ) );
		}

		Date date = new Date();

		sb.append(": " + date.toString());

		importFile.trace(sb.toString(), true);
	}

	/**
	 * Method description : print import end
	 * 
	 * 
	 * @see
	 */
	private void printImportEnd()
	{
		Date date = new Date();
		FileManager.printMessage(importFile, Messages.getString("ImportMain.58") + date.toString());
		MLogger.INFO(Messages.getString("ImportMain.59") + date.toString());
	}

	/**
	 * Method description : print import failure message
	 * 
	 * 
	 * @see
	 */
	private void printImportFail()
	{
		Date date = new Date();
		FileManager.printMessage(importFile, Messages.getString("ImportMain.60") + date.toString());
		MLogger.INFO(Messages.getString("ImportMain.61") + date.toString());
		// main reads this code after readExportInfo to stop before choosing an importer.
		setExitCode(1);
	}

	/**
	 * Method description : check import mode
	 * 
	 * @throws Exception
	 * @see
	 */
	private void checkImportMode() throws Exception
	{
		// Precedence is FULL, then USER, then FROMUSER, then TABLE; e.g. with both USER and TABLE
		// set, the mode is USER. FROMUSER is not trimmed, so a value of spaces alone still selects
		// FROMUSER_TOUSER.
		if (importParam.isFull())
		{
			importMode = Constant.FULL;
		}
		else if (importParam.getUser().trim().length() > 0)
		{
			importMode = Constant.USER;
		}
		else if(importParam.getFromUser().length() > 0)
		{
		  importMode = Constant.FROMUSER_TOUSER;
		}
		else if (importParam.getTable().trim().length() > 0)
		{
			importMode = Constant.TABLE;
		}

		if( importMode != Constant.FULL && 
        importMode != Constant.USER && 
        importMode != Constant.FROMUSER_TOUSER && 
        importMode != Constant.TABLE )
		{
			throw new Exception(Messages.getString("ImportMain.62"));
		}
	}

	/**
	 * Method description : print usage if requested and tell whether to continue
	 * 
	 * @param args
	 * @return
	 * @see
	 */
	private static boolean checkParameters(String[] args)
	{
		// With no arguments only usage is shown. The first "-h" in any letter case prints usage;
		// alone it ends the run, but with other arguments the import still goes ahead.
		if (args.length == 0)
		{
			printUsage();
			return false;
		}
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-h"))
			{
				printUsage();
				if (args.length == 1)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Method description : main
	 * 
	 * @param args
	 * @see
	 */
	public static void main(String[] args)
	{
		// Printed before any argument check, so "-h" and an empty command line show it too.
		FileManager.printMessage(Utils.makeVersionInfo(ProductConstants.IMP_PRODUCT));

		if (!checkParameters(args))
		{
			return;
		}

		// "-ap" is recognised only as the sole argument and in lower case.
		if (args.length == 1 && args[0].equals("-ap"))
		{
			printAllParameter();
			return;
		}
		final ImportMain importer = new ImportMain();
		AbstractImportInfo importInfo;

		try
		{
			// Runs at JVM exit, including the System.exit in finally, so also when initImport fails
			// after unpacking. It deletes the directory the archive was extracted into; with
			// NO_PACK_DIR nothing was unpacked and the directory is left alone.
			Runtime.getRuntime().addShutdownHook(new Thread()
			{
				public void run()
				{
					if (importer.importParam != null && !importer.importParam.isNoPack())
					{
						Util.removeDirectory(importer.importParam.getDirName());
					}
				}
			});

			importer.initImport(args);

			importer.readExportInfo();
			// A header that could not be read has already been reported as a failure; the import
			// stops here rather than go on with no versions or charsets.
			if (importer.getExitCode() != 0)
			{
				return;
			}

			// Exporter 5.0 or 5.1 files use ImportInfo3 only when SERVER_VER is SERVER_VER_3, and
			// ImportInfo4 otherwise. Exporter 5.2 or later uses ImportInfo5SP1, and any other
			// major version, e.g. 4 or 6, falls through to ImportInfo4.
			if (importer.getExpMajorVersion() == 5 && importer.getExpMinorVersion() <= 1)
			{
				if (importer.importParam.getServerVer() == Constant.SERVER_VER_3 || importer.exporterMajorVersion == 3)
				{
					importInfo = new ImportInfo3(importer);
				}
				else if (importer.importParam.getServerVer() == Constant.SERVER_VER_4 || importer.getExpMajorVersion() == 4)
				{
					importInfo = new ImportInfo4(importer);
				}
				else if (importer.importParam.getServerVer() == Constant.SERVER_VER_4_SP1 || importer.importParam.getServerVer() == Constant.SERVER_VER_5 || importer.importParam.getServerVer() == Constant.SERVER_VER_5_SP1)
				{
					importInfo = new ImportInfo4(importer);
				}
				else
				{
					importInfo = new ImportInfo4(importer);
				}
			}
			else if (importer.getExpMajorVersion() == 5 && importer.getExpMinorVersion() >= 2)
			{
				importInfo = new ImportInfo5SP1(importer);
			}
			else
			{
				importInfo = new ImportInfo4(importer);
			}

			importInfo.start();

			importer.printImportEnd();
		}
		catch (Exception e)
		{
			// Any failure from initialisation, importer selection or start ends here and sets exit
			// code 1.
			MLogger.ERROR(e);
			FileManager.printMessage(importFile, e.getMessage());
			importer.printImportFail();
		}
		finally
		{
			// Also runs after the early return at the exit-code check, so resources are closed and
			// System.exit fires the shutdown hook on every path through the try.
			importer.finImport();
			System.exit(importer.getExitCode());
		}
	}

	/**
	 * Reads the header from the start of the dump stream: a 4-byte length, then a block whose
	 * first 16 bytes hold four 4-byte ints (exporter major and minor, database major and minor). A
	 * 4-byte national charset code may follow, then another 4-byte length and a block holding the
	 * export charset name. Any failure prints its message and sets exit code 1 instead of
	 * throwing.
	 */
	protected void readExportInfo()
	{
		int len = 0;
		BufferedInputStream bis = importFile.getBis();
		byte[] lenBytes = new byte[4];
		try
		{
			bis.read(lenBytes);
			len = Util.byte2int(lenBytes, 0, 4);
			byte[] strBytes = readBlock(bis, len);
			exporterMajorVersion = Util.byte2int(strBytes, 0, 4);
			exporterMinorVersion = Util.byte2int(strBytes, 4, 4);
			dbMajorVersion = Util.byte2int(strBytes, 8, 4);
			dbMinorVersion = Util.byte2int(strBytes, 12, 4);

			// Blocks shorter than 100 bytes are followed by a national charset code; e.g. len 16
			// reads the four ints, then the code, and a code of -1 yields UTF-16BE. With 100 or
			// more no code is read and an empty setting defaults to UTF-16BE.
			if ( len < 100 )
			{
				byte[] encodeBytes = new byte[4];
				bis.read( encodeBytes );
				int value = Util.byte2int( encodeBytes, 0, 4 );
				// With a user-given NCHARSET the 4 code bytes are still consumed, which keeps the
				// stream aligned for the next length field, but the value is ignored.
				if ( expNCharSet.equalsIgnoreCase( "" ) )
				{
				  if ( value > -1 )
				  {
				    expNCharSet = Charset.getName( value );
				    if(expNCharSet.equalsIgnoreCase("MSWIN949"))
				      expNCharSet = "MS949";
				  }
				  else
				    expNCharSet = "UTF-16BE";
				}
      }
			else
			{
			  if ( expNCharSet.equalsIgnoreCase( "" ) )
			    expNCharSet = "UTF-16BE";
			}
			
			importFile.trace( Messages.getString( "ImportMain.63" ) + expNCharSet, true );
			bis.read(lenBytes);
			len = Util.byte2int(lenBytes, 0, 4);
			strBytes = readBlock(bis, len);

			// The name is stored in UTF-16BE, so a 4-character name such as "UTF8" arrives as an
			// 8-byte block.
			expCharSet = new String(strBytes, "UTF-16BE");
			if ( expCharSet.equalsIgnoreCase( "MSWIN949" ) )
    		expCharSet = "MS949";

			if (impCharSet.equals(expCharSet))
			{
				charConv = false;
			}
			else
			{
				charConv = true;
			}
		}
		catch (UnsupportedEncodingException ue)
		{
			FileManager.printMessage(importFile, ue.getMessage());
			printImportFail();
		}
		catch (IOException ie)
		{
			FileManager.printMessage(importFile, ie.getMessage());
			printImportFail();
		}
		catch (Exception e)
		{
			FileManager.printMessage(importFile, e.getMessage());
			printImportFail();
		}
	}

	/**
	 * Loops because a single read may return fewer bytes than asked; e.g. len 10000 is read as
	 * 4096, 4096 and 1808. len 0 returns an empty array, a negative len or an early end of stream
	 * throws, and the initial capacity is capped at 4096 so a large length does not allocate it
	 * all up front.
	 */
	private static byte[] readBlock(BufferedInputStream bis, int len) throws IOException
	{
		if (len < 0)
		{
			throw new IOException("Invalid block length: " + len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 4096));
		byte[] buf = new byte[4096];
		int remaining = len;
		while (remaining > 0)
		{
			int n = bis.read(buf, 0, Math.min(buf.length, remaining));
			if (n == -1)
			{
				throw new IOException("Unexpected end of file");
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Each resource is closed only if it was created, because a failure can happen at any step of
	 * initImport.
	 */
	private void finImport()
	{
		if (importConn != null)
		{
			importConn.close();
		}

		if (importFile != null)
		{
			importFile.logClose();
		}

		if (importParam != null)
		{
			importParam.close();
		}
	}

	/**
	 * Null until createFileManager has run.
	 */
	public FileManager getImportFile()
	{
		return importFile;
	}

	public ParamManager getImportParam()
	{
		return importParam;
	}

	/**
	 * Get Connection Manager
	 */
	public ConnManager getImportConn()
	{
		return importConn;
	}

	public int getImportMode()
	{
		return importMode;
	}

	public String getExpCharSet()
	{
		return expCharSet;
	}

	public String getExpNCharSet()
	{
		return expNCharSet;
	}
	
	public int getExpMajorVersion()
	{
		return exporterMajorVersion;
	}

	public int getExpMinorVersion()
	{
		return exporterMinorVersion;
	}

	public int getTbMajorVersion()
	{
		return dbMajorVersion;
	}

	public int getTbMinorVersion()
	{
		return dbMinorVersion;
	}

	
	public String getImpCharSet()
	{
		return impCharSet;
	}

	public boolean isCharConv()
	{
		return charConv;
	}
	
  /**
   * Returns the same field as getExpNCharSet.
   */
  public String getExpNationalCharSet()
  {
    return expNCharSet;
  }
  
  public void setExitCode(int exitCode)
  {
    this.exitCode = exitCode;
  }
  
  public int getExitCode()
  {
    return exitCode;
  }
  
  public void setServerInfo() throws SQLException
  {
    StringBuffer connString = new StringBuffer();
    
    connString.append("jdbc:internal:thin:@");
    connString.append(importParam.getIp());
    connString.append(":");
    connString.append(importParam.getPort());
    connString.append(":");
    connString.append(importParam.getSid());
    
    int type = 0;
    // The version comes from Utils.getRealServerVer for the main connection and the SERVER_VER
    // parameter: versions 2 and 3 map to metadata type 0, 4 and 4 SP1 to type 2, and any other to
    // type 1.
    switch(Utils.getRealServerVer(importConn.getMainConn(), importParam.getServerVer()))
    {
    case Constant.SERVER_VER_2 :
    case Constant.SERVER_VER_3 :
      type = 0;
      break;
        
    case Constant.SERVER_VER_4 :
    case Constant.SERVER_VER_4_SP1 :
      type = 2;
      break;  
      
    default :
      type = 1;
      break;
    }
    
    tbDatabaseMetadata = DatabaseMetadataFactory.createDatabaseMetadata(type);
    tbDatabaseMetadata.initialize(importConn.getMainConn());
    // The result is stored in the parameters for later steps of the import to read.
    importParam.setSupportParallelDPL(tbDatabaseMetadata.supportsParallelDPL());
  }
}
