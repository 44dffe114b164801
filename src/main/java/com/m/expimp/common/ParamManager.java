package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 명령行 인자 및 프로퍼티 파라미터 관리자 클래스
 */
public class ParamManager {
    /** 버전 정보 */
    public static final int VER_UNKNOWN = 0;
    /** 버전 Major 정보 */
    public static final int VER_MAJOR = 5;
    /** 버전 Minor 정보 */
    public static final int VER_MINOR = 3;

    /** 임시 디렉토리 이름 */
    public static final String DIR_NAME = ".expimp_" + new Date().getTime();
    /** 기본 서버 버전 */
    public static final int DEF_SERVER_VER = 6;

    /** 디폴트 포트 */
    public static final int DEF_PORT = 8629;
    /** 디폴트 IP */
    public static final String DEF_IP = "localhost";
    /** 디폴트 DB */
    public static final String DEF_SID = "default";
    /** 디폴트 파일 */
    public static final String DEF_DAT = "default.dat";

    /** no dir */
    public static final String DEF_NO_PACK_DIR = "";
    /** 디폴트 TBLoader Message BY */
    public static final int DEF_TBLOADER_MESSAGE_BY = 5000;

    /** TAR 압축 옵션 */
    public static final String TAR_PACK_TYPE = "TAR";

    /** Parameter File 명 키 */
    public static final String PARAFILE = "CFGFILE";
    /** 사용자명 키 */
    public static final String USERNAME = "USERNAME";
    /** 암호 키 */
    public static final String PASSWORD = "PASSWORD";
    /** IP 키 */
    public static final String IP = "IP";
    /** PORT 키 */
    public static final String PORT = "PORT";
    /** SID 키 */
    public static final String SID = "SID";
    /** COP 파일 명 키 */
    public static final String FILE = "FILE";
    /** 로그 파일 명 키 */
    public static final String LOG = "LOG";

    /** Log Config File 키 */
    public static final String LOGCFG = "LOGCFG";
    /** FULL 키 */
    public static final String FULL = "FULL";
    /** USER 키 */
    public static final String USER = "USER";
    /** TABLE 키 */
    public static final String TABLE = "TABLE";
    /** TABLESPACE 키 */
    public static final String TABLESPACE = "TABLESPACE";
    /** INDEX 키 */
    public static final String INDEX = "INDEX";
    /** GRANT 키 */
    public static final String GRANT = "GRANT";
    /** CONSTRAINT 키 */
    public static final String CONSTRAINT = "CONSTRAINT";
    /** ROWS 키 */
    public static final String ROWS = "ROWS";
    /** DBLINK 키 */
    public static final String DBLINK = "DBLINK";
    /** PSM(Proc,Func,Package,View) 키 */
    public static final String PSM = "PSM";
    /** ROLE 키 */
    public static final String ROLE = "ROLE";
    /** SEQUENCE 키 */
    public static final String SEQUENCE = "SEQUENCE";
    /** SYNONYM 키 */
    public static final String SYNONYM = "SYNONYM";
    /** TRIGGER 키 */
    public static final String TRIGGER = "TRIGGER";
    /** 스레드 수 키 */
    public static final String THREAD_CNT = "THREAD_CNT";

    /** Split비율 키 */
    public static final String SIZE_RATIO = "SIZE_RATIO";
    /** script 생성 키 */
    public static final String SCRIPT = "SCRIPT";
    /** Server Version 키 */
    public static final String SERVER_VER = "SERVER_VER";
    /** FROMUSER 키 */
    public static final String FROMUSER = "FROMUSER";
    /** TOUSER 키 */
    public static final String TOUSER = "TOUSER";
    /** 덮어쓰기 키 */
    public static final String OVERWRITE = "OVERWRITE";
    /** 파일명 Encoding 키 */
    public static final String FILENAME_ENCODING = "FILENAME_ENCODING";
    /** COP 파일 압축 옵션 키 */
    public static final String PACK_TYPE = "PACK_TYPE";
    /** DPL 여부 키 */
    public static final String DPL = "DPL";
    /** IO Buffer Size */
    public static final String IO_BUF_SIZE = "IO_BUF_SIZE";
    /** Bind Buffer Size */
    public static final String BIND_BUF_SIZE = "BIND_BUF_SIZE";
    /** Parallel Degree Option */
    public static final String PARALLEL_DEGREE = "PARALLEL_DEGREE";
    /** National Character Set */
    public static final String NATIONAL_CHARSET = "NATIONAL_CHARSET";
    /** Log Level Option */
    public static final String LOGLVL = "LOGLVL";
    /** Log Directory Option */
    public static final String LOGDIR = "LOGDIR";
    /** SAVE_CREDENTIAL Key */
    public static final String SAVE_CREDENTIAL = "SAVE_CREDENTIAL";
    /** Server Temp Directory */
    public static final String TEMP_DIR = "TEMP_DIR";
    /** PREFETCH_COUNT */
    public static final String PREFETCH_COUNT = "PREFETCH_COUNT";
    /** GEOM_ASBYTES */
    public static final String GEOM_ASBYTES = "GEOM_ASBYTES";
    /** Index Parallel Count Option */
    public static final String INDEX_PARALLEL_CNT = "INDEX_PARALLEL_CNT";
    /** skip Table data Option */
    public static final String SKIP_TABLE_DATA = "SKIP_TABLE_DATA";
    /** Parallel Data Pump Option */
    public static final String P_DPL = "P_DPL";
    /** Maximum Dump File Size */
    public static final String MAX_FILE_SIZE = "MAX_FILE_SIZE";

    /** PARTITION 오브젝트 키 */
    public static final String PARTITION = "PARTITION";
    /** 쿼리 키 */
    public static final String QUERY = "QUERY";
    /** Verbose 모드 키 */
    public static final String VERBOSE = "VERBOSE";
    /** CREATE 오류 무시 키 */
    public static final String IGNORE = "IGNORE";

    /** None */
    public static final String NONE = "";
    /** ASCII Character Set */
    public static final String ASCII = "ASCII";
    /** EUC-KR Character Set */
    public static final String EUCKR = "EUCKR";
    /** MS949 Character Set */
    public static final String MSWIN949 = "MS949";
    /** UTF-8 Character Set */
    public static final String UTF8 = "UTF8";
    /** UTF-16 Character Set */
    public static final String UTF16 = "UTF16";
    /** Shift-JIS Character Set */
    public static final String SJIS = "SJIS";
    /** Character Set key */
    public static final String CHARSET = "CHARACTER_SET";
    /** Character Set List according to the key */
    public static String[] CHARSET_LIST = { NONE, ASCII, EUCKR, MSWIN949, UTF8,
            UTF16, SJIS };

    /** UTF-8 Character Set */
    public static final String UTF_8 = "UTF-8";
    /** UTF-16 Character Set */
    public static final String UTF_16 = "UTF-16";
    /** UTF-16BE Character Set */
    public static final String UTF_16BE = "UTF-16BE";
    /** UTF-16LE Character Set */
    public static final String UTF_16LE = "UTF-16LE";
    /** ISO Character Set */
    public static final String ISO = "ISO-8859-1";
    /** US-ASCII Character Set */
    public static final String US_ASCII = "US-ASCII";
    /**
     * NCHAR Character Set.
     */
    public static String[] NCHARSET_LIST = { NONE, UTF_8, UTF_16, UTF_16BE,
            UTF_16LE, ISO, US_ASCII };

    /** Default Mapped Byte Buffer Size */
    public static final long DEF_MAX_MAPPED_BYTE_BUFFER = 16 * Constant.MEGA;
    /** Minimum Mapped Byte Buffer Size */
    public static final long MIN_MAPPED_BYTE_BUFFER = 1 * Constant.MEGA;

    /** extra-byte 64K */
    public static final int EXTRA_SIZE = 64 * Constant.KILO;
    /** Maximum Bind Size */
    public static final int DEF_MAX_BIND_SIZE = Constant.MEGA + EXTRA_SIZE;
    /** limit Maximum Bind Size */
    public static final int LIMIT_BIND_SIZE = Constant.MEGA * 16;

    /** no dir key */
    public static final String NO_PACK_DIR = "NO_PACK_DIR";
    /** TBLoader Usage */
    public static final String USE_TBLOADER = "USE_TBLOADER";
    /** TB Loader SID */
    public static final String TBLOADER_SID = "TBLOADER_SID";
    /** TBLoader Message BY */
    public static final String TBLOADER_MESSAGE_BY = "TBLOADER_MESSAGE_BY";
    /** TBLoader Data Pump */
    public static final String TBLOADER_DPL = "TBLOADER_DPL";
    /** Gzip Pack Option */
    public static final String USE_GZIP_STREAM = "USE_GZIP";
    /** Export 서버 버전 키 */
    public static final String EXP_SERVER_VER = "EXP_SERVER_VER";
    
    /** dump file list */
    private List files = null;    
    /** 로그 파일 이름 (ExpImp_날짜_시간.log) */
    private static final String logFile;

    static {
        // The log file name is fixed once at class load, in the form ExpImp_yy_MM_dd_HHmmss.log,
        // and becomes the default of the LOG parameter.
        StringBuffer buffer = new StringBuffer("ExpImp_");
        buffer.append(new SimpleDateFormat("yy_MM_dd_HHmmss").format(new Date()));
        buffer.append(".log");
        logFile = buffer.toString();
    }

    /** 명령行 인자 및 프로퍼티 파라미터 배열 */
    private static final Parameter[] params = new Parameter[] { 
            new Parameter(PARAFILE, null), // 파라미터 파일 명
            new Parameter(USERNAME, NONE), // 사용자명
            new Parameter(PASSWORD, NONE), // 암호
            new Parameter(IP, DEF_IP), // IP
            new Parameter(PORT, Integer.toString(DEF_PORT)), // PORT
            new Parameter(SID, DEF_SID), // DB
            new Parameter(FILE, DEF_DAT), // 대상 파일
            new Parameter(LOG, logFile), // 로그 파일
            new Parameter(LOGCFG, NONE), // 로그 설정 파일
            new Parameter(FULL, "N"), // 전체
            new Parameter(USER, NONE), // 사용자
            new Parameter(TABLE, NONE), // 테이블
            new Parameter(TABLESPACE, NONE), // 테이블스페이스
            new Parameter(INDEX, "Y"), // 인덱스
            new Parameter(GRANT, "Y"), // 권한
            new Parameter(CONSTRAINT, "Y"), // 제약
            new Parameter(ROWS, "Y"), // 데이터
            new Parameter(DBLINK, "Y"), // DBLINK
            new Parameter(PSM, "Y"), // PSM
            new Parameter(ROLE, "Y"), // 롤
            new Parameter(SYNONYM, "Y"), // 시노님
            new Parameter(SEQUENCE, "Y"), // 시퀀스
            new Parameter(TRIGGER, "Y"), // 트리거
            new Parameter(THREAD_CNT, Integer.toString(Constant.DEF_THREAD_CNT)), // 스레드 수
            new Parameter(SIZE_RATIO, Integer.toString(Constant.DEF_SIZE_RATIO)), // Dump 시
            // Split 비율
            new Parameter(SCRIPT, "N"), // 스크립트 생성
            new Parameter(SERVER_VER, Integer.toString(DEF_SERVER_VER)), // 서버
            // 버전
            new Parameter(FROMUSER, NONE), // FROMUSER
            new Parameter(TOUSER, NONE), // TOUSER
            new Parameter(OVERWRITE, "N"), // OVERWRITE
            new Parameter(FILENAME_ENCODING, "Y"), // 파일명 Encoding
            new Parameter(PACK_TYPE, TAR_PACK_TYPE), // 덤프파일 압축 시 압축 방식
            new Parameter(DPL, "N"), // DATAPUMP 사용 여부          
            new Parameter(QUERY, NONE), // 쿼리
            new Parameter(VERBOSE, "N"), // Verbose모드 사용
            new Parameter(IGNORE, "N"), // CREATE 오류 무시
            new Parameter(CHARSET, NONE), // Console에서 처리하는 Character Set
            new Parameter(IO_BUF_SIZE, "16M"), // IO Buff Size / default : 16M
            new Parameter(BIND_BUF_SIZE, "1M"), // Bind Buff Size / default : 1M
            new Parameter(PARALLEL_DEGREE, "0"), // Create Index Parallel Degree/ default : 0
            new Parameter(NO_PACK_DIR, DEF_NO_PACK_DIR), // 덤프파일 NO 압축 디렉토리 지정 / default : 
            new Parameter(USE_TBLOADER, "N"), // TB Loader를 통해 데이터 적재 / default : N
            new Parameter(TBLOADER_SID, NONE), // TB Loader를 통해 적재하려는 DB인스턴스 명 / default : 
            new Parameter(TBLOADER_MESSAGE_BY, Integer.toString(DEF_TBLOADER_MESSAGE_BY)), // TB Loader 적재 시 Message By 값 / default : 5000 
            new Parameter(TBLOADER_DPL, "Y"), // TB Loader 적재 시 DPL 사용여부 / default : Y
            new Parameter(USE_GZIP_STREAM, "N"), // GZIP Stream 처리 여부 / default : N
            new Parameter(EXP_SERVER_VER, Integer.toString(DEF_SERVER_VER)), // Export 서버 버전 / default : 6 
            new Parameter(NATIONAL_CHARSET, NONE), // National Character Set / default : 
            new Parameter(LOGLVL, NONE), // 로그 레벨 / default : INFO
            new Parameter(LOGDIR, NONE), // 로그 경로 지정 옵션 / default : ""(현재위치)
            new Parameter(INDEX_PARALLEL_CNT, "-1"), // 테이블 Import 시 Index Create 옵션 Paralell 지원 / default : -1
            new Parameter(SKIP_TABLE_DATA, "N"), // 특정 테이블 데이터 로딩 제외 옵션 / default : N
            new Parameter(SAVE_CREDENTIAL, NONE), // SAVE_CREDENTIAL 옵션 / default None
            new Parameter(P_DPL, "N"), // Parallel Datapump 방식으로 덤프 옵션 / default N
            new Parameter(MAX_FILE_SIZE, "250M"), // 최대로 생성될 Dump File Size 지정 / default : 250M
            new Parameter(TEMP_DIR, null), // 생성되는 임시디렉토리를 지정 / default : TEMP_DIR Param이 지정되어 있지 않으면 cop 파일이 생성되는 디렉토리
            new Parameter(PREFETCH_COUNT, "0"), // PreFetchCount
            new Parameter(GEOM_ASBYTES, "N"), // GEOMETRY_AS_BYTES
    };

    /** 프로퍼티 Members */
    private Properties properties = new Properties();
    /** 파라미터 파일 입력 스트림 */
    private FileInputStream fileIn;

    /**
     * 파라미터 파일 로딩
     * 
     * @param filename
     *            파라미터 파일 명
     * @throws IOException
     *             I/O 예외. 파라미터 파일 로딩에 실패 하였을 경우 발생
     */
    private void loadProperty(String filename) throws IOException {
        // A missing parameter file is reported and otherwise ignored. The properties stay empty,
        // so every parameter keeps its default; other I/O errors while reading propagate to the
        // caller.
        try {
            // The stream stays open after loading and is released only by close().
            fileIn = new FileInputStream(filename);
            properties.load(fileIn);
        } catch (FileNotFoundException e) {
            FileManager.printMessage(e.getMessage() + Messages.getString("ParamManager.6") + filename);
        }
    }

    /**
     * 파라미터 세팅
     * 
     * @param loadFile
     *            파라미터 파일 명
     * @throws IOException
     *             I/O 예외. 파라미터 파일 로딩에 실패 하였을 경우 발생
     */
    public void loadParameter(String loadFile) throws IOException {
        // 프로퍼티 로딩
        loadProperty(loadFile);
        // 명령행 인자 및 프로퍼티 파라미터 값 설정
        int paramsCnt = params.length;
        // The params array is static, so values written here are shared by every ParamManager
        // instance in the process.
        for (int i = 0; i < paramsCnt; i++) {
            Parameter parameter = params[i];
            String value = properties.getProperty(parameter.getName());
            // A value from the parameter file is copied only when the parameter has no value yet,
            // so anything already set through setValue takes precedence over the file; parameters
            // still unset fall back to their defaults in getValue.
            if (value != null && parameter.getValue() == null) {
                parameter.setValue(value);
            }
        }
    }

    /**
     * 명령行 인자 및 프로퍼티 파라미터 값
     * 
     * @param name
     *            명령行 인자 및 프로퍼티 파라미터 이름
     * @return 명령行 인자 및 프로퍼티 파라미터 값
     */
    public String getValue(String name) {
        // 명령行 인자 및 프로퍼티 파라미터 값 리턴
        int paramsCnt = params.length;
        for (int i = 0; i < paramsCnt; i++) {
            Parameter parameter = params[i];
            // Names are matched exactly and case-sensitively against the keys in params.
            if (parameter.getName().equals(name)) {
                String v = parameter.getValue();
                // PARAFILE and TEMP_DIR are registered with null in the table, so getValue can
                // return null for those two and callers must handle it.
                if (v == null) {
                    return parameter.getDefaultValue();
                }
                return v;
            }
        }
 
        // An unknown name yields the empty string rather than an error.
        return NONE;
    }

    /**
     * Get Export/Impor selected paramtable info
     * 
     * @param mode
     *            처리 모드
     * @return entity[]
     * @throws Exception
     *             input error (table naming)
     */
    public Entity[] getTables(int mode) throws Exception {
        // StringTokenizer skips empty items, so "A,,B" yields A and B, and an empty TABLE yields
        // an empty array.
        StringTokenizer tokenizer = new StringTokenizer(getValue(TABLE), ",");
        List list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            boolean isDuplicate = false;
            String token = tokenizer.nextToken().trim();

            // uppercase
            int doubleQuotIndex = token.indexOf("\"");
            // Only tokens with no double quote are uppercased; a token containing any double quote
            // keeps its case as typed.
            if (-1 == doubleQuotIndex) {
                token = token.toUpperCase();
            }
            int index = token.indexOf(".");
            if (-1 == index) {
                if (-1 == doubleQuotIndex) {
                    index = -1;
                } else if (doubleQuotIndex >= 0) {
                    index = -1;
                }
            } else if (index >= 0) {
                // A dot separates schema from table only when no double quote comes before it. In
                // "my.tab" the dot lies inside the quotes, so the whole token is taken as a table
                // name with no schema.
                if (-1 != doubleQuotIndex
                        && (doubleQuotIndex <= index)) {
                    if (doubleQuotIndex < index) { 
                        index = -1;
                    }
                }
            }

            String schemaName = null;
            String tableName = null;
            // Without a schema, mode 2 qualifies the table with the uppercased login user name;
            // every other mode leaves the schema empty.
            if (index < 0) {// Table With no Schema
                if (mode == Constant.TABLE) {
                    schemaName = getValue(USERNAME).toUpperCase();
                } else {
                    schemaName = NONE;
                }
                tableName = token;
            } else {
                schemaName = token.substring(0, index);
                tableName = token.substring(index + 1, token.length());

                // Schema.Table형태 검사
                if (mode == Constant.USER) {
                    throw new Exception(
                                        Messages.getString("ParamManager.1") + schemaName + "." + tableName + Messages.getString("ParamManager.2"));
                } else if (mode == Constant.FROMUSER_TOUSER) {
                    throw new Exception(Messages.getString("ParamManager.3") + schemaName + "." + tableName
                            + Messages.getString("ParamManager.4"));
                }
            }
            // 중복 검사
            for (int i = 0; i < list.size(); i++) {
                Entity entity = (Entity) list.get(i);
                if (schemaName.equals(entity.getParamSchemaName())
                        && tableName.equals(entity.getParamTableName())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                String partitionName; // 파티션 명
                // Table:Partition splits at the first colon, so EMP:P1 gives table EMP and
                // partition P1. A trailing colon, as in EMP:, throws because the partition name
                // would be empty.
                int delimiterPostition = tableName.indexOf(':');
                if (delimiterPostition >= 0) { // Table:Partition 형태일 경우
                    if (delimiterPostition != tableName.length() - 1) {
                        partitionName = tableName.substring(delimiterPostition + 1);
                        tableName = tableName.substring(0, delimiterPostition);
                    } else {
                        throw new Exception(Messages.getString("ParamManager.5"));
                    }
                } else { // Table 형태
                    partitionName = NONE;
                }
                // All double quotes are removed from the table name and the schema is uppercased,
                // so scott."Emp" ends up as schema SCOTT and table Emp.
                tableName = tableName.replaceAll("\"", "");
                schemaName = schemaName.toUpperCase();
                Entity newTable = new Entity(schemaName, tableName);
                newTable.setPartitionName(partitionName);
                list.add(newTable);
            }
        }

        return (Entity[]) list.toArray(new Entity[0]);
    }

    /**
     * Get Export/Import selected USER info
     * 
     * @return USER Info
     */
    public Entity[] getUsers() {
        StringTokenizer tokenizer = new StringTokenizer(getValue(USER), ",");
        List list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            String schemaName = tokenizer.nextToken().trim();
            // A name starting with a double or single quote keeps its case and has every quote of
            // that kind removed; otherwise it is uppercased, so scott gives SCOTT while "Scott"
            // gives Scott.
            if (schemaName.startsWith("\"")) {
                schemaName = schemaName.replaceAll("\"", "");
            } else if (schemaName.startsWith("'")) {
                schemaName = schemaName.replaceAll("'", "");
            } else {
                schemaName = schemaName.toUpperCase();
            }
            // Duplicate detection runs after this normalization, so scott and SCOTT collapse into
            // one entry while "Scott" stays separate.
            boolean isDuplicate = false;

            // 중복 검사
            for (int i = 0; i < list.size(); i++) {
                Entity entity = (Entity) list.get(i);
                if (schemaName.equals(entity.getParamSchemaName())) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                list.add(new Entity(schemaName, null));
            }
        }

        return (Entity[]) list.toArray(new Entity[0]);
    }

    /**
     * Get Export/Import selected FROMUSER info
     * 
     * @return USER Info
     */
    public Entity[] getFromUsers() {
        StringTokenizer tokenizer = new StringTokenizer(getValue(FROMUSER),
                ",");
        List list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            String schemaName = tokenizer.nextToken().trim();
            // Same normalization as getUsers: quoted names keep their case, unquoted ones are
            // uppercased, and duplicates are dropped afterwards.
            if (schemaName.startsWith("\"")) {
                schemaName = schemaName.replaceAll("\"", "");
            } else if (schemaName.startsWith("'")) {
                schemaName = schemaName.replaceAll("'", "");
            } else {
                schemaName = schemaName.toUpperCase();
            }
            boolean isDuplicate = false;

            // 중복 검사
            for (int i = 0; i < list.size(); i++) {
                Entity entity = (Entity) list.get(i);
                if (schemaName.equals(entity.getParamSchemaName())) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                list.add(new Entity(schemaName, null));
            }
        }

        return (Entity[]) list.toArray(new Entity[0]);
    }

    /**
     * Get Export/Import selected TOUSER info
     * 
     * @return USER Info
     */
    public Entity[] getToUsers() {
        StringTokenizer tokenizer = new StringTokenizer(getValue(TOUSER), ",");
        List list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            String schemaName = tokenizer.nextToken().trim();
            // Same normalization as getUsers: quoted names keep their case, unquoted ones are
            // uppercased, and duplicates are dropped afterwards.
            if (schemaName.startsWith("\"")) {
                schemaName = schemaName.replaceAll("\"", "");
            } else if (schemaName.startsWith("'")) {
                schemaName = schemaName.replaceAll("'", "");
            } else {
                schemaName = schemaName.toUpperCase();
            }
            boolean isDuplicate = false;

            for (int i = 0; i < list.size(); i++) {
                Entity entity = (Entity) list.get(i);
                if (schemaName.equals(entity.getParamSchemaName())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                list.add(new Entity(schemaName, null));
            }
        }

        return (Entity[]) list.toArray(new Entity[0]);
    }

    /**
     * 로딩된 프로퍼티 클로징
     */
    public void close() {
        // Only the parameter file stream is closed; a failure to close is logged and not rethrown.
        try {
            if (fileIn != null) {
                fileIn.close();
            }
        } catch (IOException e) {
            MLogger.ERROR(e);
        }
    }

    /**
     * 사용자명 리턴
     * 
     * @return 사용자명
     */
    public String getUserName() {
        return getValue(USERNAME);
    }

    /**
     * 암호 리턴
     * 
     * @return 암호
     */
    public String getPassWord() {
        return getValue(PASSWORD);
    }

    /**
     * IP 리턴
     * 
     * @return IP
     */
    public String getIp() {
        return getValue(IP);
    }

    /**
     * 포트 리턴
     * 
     * @return PORT
     */
    public String getPort() {
        return getValue(PORT);
    }

    /**
     * SID 리턴
     * 
     * @return SID
     */
    public String getSid() {
        return getValue(SID);
    }

    /**
     * 대상 파일 리턴
     * 
     * @return 대상 파일
     */
    public String getFile() {
        return getValue(FILE);
    }

    /**
     * Directory Name
     * 
     * @return directory path
     */
    public String getDirName() {
        // A non-blank NO_PACK_DIR takes precedence over TEMP_DIR and is returned as given, without
        // DIR_NAME appended.
        if (getNoPackDir() != null && getNoPackDir().trim().length() > 0) {
            return getNoPackDir();
        } else {
            String s = this.getValue(ParamManager.TEMP_DIR);
            MLogger.TRACE("TEMP_DIR=" + s);
            // TEMP_DIR 파라미터가 지정되어 있지 않으면 
            // Dump 파일이 생성되는 위치(Parent)에 Dir_Name 으로 임시 디렉토리가 생성됨.
            File dir = null;
            // When TEMP_DIR is unset, the directory goes next to the dump file. For a bare name
            // such as the default default.dat the parent is null, and java.io.File then resolves
            // DIR_NAME against the working directory.
            if(s == null) {
                dir = new File(new File(getFile()).getParentFile(), DIR_NAME);
            } else {
                dir = new File(new File(s), DIR_NAME);
            }
            // DIR_NAME is fixed once at class load from the current time in milliseconds, so every
            // call in the same process returns the same directory.
            return dir.getAbsolutePath();
        }
    }

    /**
     * 로그 파일 명 리턴
     * 
     * @return 로그 파일 명
     */
    public String getLog() {
        return getValue(LOG);
    }

    /**
     * 로그 설정 파일 명 리턴
     * 
     * @return 로그 설정 파일 명
     */
    public String getLogConfig() {
        return getValue(LOGCFG);
    }

    /**
     * FULL 여부 리턴
     * 
     * @return FULL 여부
     */
    public boolean isFull() {
        String value = getValue(FULL);
        if (value != null) {
            // Flags are true only for "Y", case-insensitive after trimming; any other text,
            // including "YES" or an empty string, reads as false.
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * USER 리턴
     * 
     * @return USER
     */
    public String getUser() {
        return getValue(USER);
    }

    /**
     * FROMUSER 리턴
     * 
     * @return FROMUSER
     */
    public String getFromUser() {
        return getValue(FROMUSER);
    }

    /**
     * TOUSER 리턴
     * 
     * @return TOUSER
     */
    public String getToUser() {
        return getValue(TOUSER);
    }

    /**
     * TABLE 리턴
     * 
     * @return TABLE
     */
    public String getTable() {
        return getValue(TABLE);
    }

    /**
     * TABLESPACE 리턴
     * 
     * @return TABLESPACE
     */
    public String getTablespace() {
        return getValue(TABLESPACE);
    }

    /**
     * INDEX 여부 리턴
     * 
     * @return INDEX 여부
     */
    public boolean isIndex() {
        String value = getValue(INDEX);
        MLogger.TRACE("INDEX=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * GRANT 여부 리턴
     * 
     * @return GRANT 여부
     */
    public boolean isGrant() {
        String value = getValue(GRANT);
        MLogger.TRACE("GRANT=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * DBLINK 여부 리턴
     * 
     * @return DBLINK 여부
     */
    public boolean isDbLink() {
        String value = getValue(DBLINK);
        MLogger.TRACE("DBLINK=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * PSM 여부 리턴
     * 
     * @return PSM 여부
     */
    public boolean isPsm() {
        String value = getValue(PSM);
        MLogger.TRACE("PSM=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * ROLE 여부 리턴
     * 
     * @return ROLE 여부
     */
    public boolean isRole() {
        String value = getValue(ROLE);
        MLogger.TRACE("ROLE=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * SYNONYM 여부 리턴
     * 
     * @return SYNONYM 여부
     */
    public boolean isSynonym() {
        String value = getValue(SYNONYM);
        MLogger.TRACE("SYNONYM=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * SEQUENCE 여부 리턴
     * 
     * @return SEQUENCE 여부
     */
    public boolean isSequence() {
        String value = getValue(SEQUENCE);
        MLogger.TRACE("SEQUENCE=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * TRIGGER 여부 리턴
     * 
     * @return TRIGGER 여부
     */
    public boolean isTrigger() {
        String value = getValue(TRIGGER);
        MLogger.TRACE("TRIGGER=" + value);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    public boolean isDpl() {
        String value = getValue(DPL);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * CONSTRAINT 여부 리턴
     * 
     * @return CONSTRAINT 여부
     */
    public boolean isConstraint() {
        String value = getValue(CONSTRAINT);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * 덮어쓰기 여부 리턴
     * 
     * @return 덮어쓰기 여부
     */
    public boolean isOverWrite() {
        String value = getValue(OVERWRITE);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * 파일명 Encoding 여부 리턴
     * 
     * @return 파일명 Encoding 여부
     */
    public boolean isFileNameEncoding() {
        String value = getValue(FILENAME_ENCODING);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * ROWS 여부 리턴
     * 
     * @return ROWS 여부
     */
    public boolean isRows() {
        String value = getValue(ROWS);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * 스레드 수 리턴.
     * 
     * @return 스레드 수
     */
    public int getThreadCnt() {
        // Values are clamped to 1..9, so 0 becomes 1 and 12 becomes 9; a non-numeric value leaves
        // the fallback of 4.
        int threadCnt = Constant.DEF_THREAD_CNT;
        try {
            String value = getValue(THREAD_CNT);
            if (value != null) {
                threadCnt = Integer.parseInt(value.trim());
            }
            if (threadCnt < 1) {
                threadCnt = 1;
            } else if (threadCnt > 9) {
                threadCnt = 9;
            }
        } catch (NumberFormatException e) {
        }
        return threadCnt;
    }

    /**
     * Split 비율 리턴.
     * 
     * @return Split 비율
     */
    public int getSizeRatio() {
        // No range check is applied here; a non-numeric value yields 1.
        int sizeRatio = Constant.DEF_SIZE_RATIO;
        try {
            String value = getValue(SIZE_RATIO);
            if (value != null) {
                sizeRatio = Integer.parseInt(value.trim());
            }

        } catch (NumberFormatException e) {
        }
        return sizeRatio;
    }

    /**
     * 스크립트 생성 여부 리턴.
     * 
     * @return 스크립트 생성 여부
     */
    public boolean isScript() {
        String value = getValue(SCRIPT);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * Server Version 리턴.
     * 
     * @return Server Version
     */
    public int getServerVer() {
        // The fallback of 4 is used only when the value cannot be parsed, and that case is logged.
        // An unset value reads as DEF_SERVER_VER (6) from the table.
        int serverVer = 4;
        try {
            String value = getValue(SERVER_VER);
            if (value != null) {
                serverVer = Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException e) {
            MLogger.ERROR(e);
        }
        return serverVer;
    }

    /**
     * Server Version 세팅.
     * 
     * @param version
     *            Server Version
     * @throws Exception
     *             예외
     */
    public void setServerVer(String version) throws Exception {
        // The text is stored unchecked; it is parsed only when getServerVer is called.
        setValue(SERVER_VER, version);
    }

    /**
     * 압축 옵션 리턴.
     * 
     * @return 압축 옵션
     */
    public String getPackType() {
        return getValue(PACK_TYPE);
    }

    /**
     * 쿼리 리턴.
     * 
     * @return 쿼리
     */
    public String getQuery() {
        return getValue(QUERY);
    }

    /**
     * Verbose 여부 리턴.
     * 
     * @return Verbose 여부
     */
    public boolean isVerbose() {
        String value = getValue(VERBOSE);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * CREATE 오류 무시 여부 리턴.
     * 
     * @return CREATE 오류 무시 여부
     */
    public boolean isIgnore() {
        String value = getValue(IGNORE);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * character Set
     * 
     * @return character Set info
     */
    public String getCharacterSet() {
        String value = getValue(CHARSET);
        if (value != null) {
            return value;
        } else {
            return NONE;
        }
    }

    /**
     * Buff Size To long
     * 
     * @return Buff Size
     */
    public long getBuffSize() {
        long value = getLongValue(getValue(ParamManager.IO_BUF_SIZE));
        // Sizes at or below MIN_MAPPED_BYTE_BUFFER are raised to it, so "0", "512" or an
        // unrecognized unit all give 1 × Constant.MEGA.
        if (value > MIN_MAPPED_BYTE_BUFFER) {
            return value;
        }
        return MIN_MAPPED_BYTE_BUFFER;
    }

    /**
     * Long Types Value
     * 
     * @param longStr
     * @return long Types Value
     */
    private long getLongValue(String longStr) {
        // The last character is taken as a unit: M, G or T in either case multiply the preceding
        // digits by Constant.MEGA, GIGA or TERA, so "250M" gives 250 × Constant.MEGA. A plain
        // digit string is parsed as is.
        long result = 0;
        // 문자열 > Byte array
        char[] temp = longStr.toCharArray();
        StringBuffer nums = new StringBuffer();
        // The input must be non-empty, since cutting the last character from an empty string
        // throws; a non-digit prefix throws NumberFormatException.
        nums.append(longStr.substring(0, longStr.length() - 1));

        if ((temp[temp.length - 1] == 'M') || (temp[temp.length - 1] == 'm')) {
            result = Long.parseLong(nums.toString()) * Constant.MEGA;
        } else if ((temp[temp.length - 1] == 'G')
                || (temp[temp.length - 1] == 'g')) {
            result = Long.parseLong(nums.toString()) * Constant.GIGA;
        } else if ((temp[temp.length - 1] == 'T')
                || (temp[temp.length - 1] == 't')) {
            result = Long.parseLong(nums.toString()) * Constant.GIGA * Constant.KILO;
        } else if ((temp[temp.length - 1] >= 48)
                && (temp[temp.length - 1] <= 57)) {
            result = Long.parseLong(longStr);
        }

        // Any other final character, such as K, leaves the result at 0.
        return result;
    }

    /**
     * valid size
     * 
     * @return valid value
     */
    public boolean isVaildBuffSize() {
        String value = getValue(ParamManager.IO_BUF_SIZE);
        // Only the format is checked here, not the size; range handling is in getBuffSize.
        return isValidNumber(value.toCharArray());
    }

    /**
     * Buff Size To int
     * 
     * @return Buff Size
     */
    public int getMaxBindSize() {
        // At or below one Constant.MEGA this returns DEF_MAX_BIND_SIZE. Between that and
        // LIMIT_BIND_SIZE it adds EXTRA_SIZE, so "2M" gives 2 × MEGA + 64 × KILO. At or above the
        // limit it returns LIMIT_BIND_SIZE without the extra.
        int value = getIntValue(getValue(ParamManager.BIND_BUF_SIZE));
        // DEF_MAX_BIND_SIZE - EXTRA_SIZE equals one Constant.MEGA.
        if (value > (DEF_MAX_BIND_SIZE - EXTRA_SIZE)) {
            if (value >= LIMIT_BIND_SIZE) {
                return LIMIT_BIND_SIZE;
            } else {
                return value + EXTRA_SIZE;
            }

        } else {
            return DEF_MAX_BIND_SIZE;
        }
    }

    /**
     * Int Types Value
     * 
     * @param intStr
     *            Integer
     * @return int Types Value
     */
    private int getIntValue(String intStr) {
        // Same unit rules as getLongValue; a product beyond the int range gives Integer.MAX_VALUE.
        long result = 0;
        // 문자열 > Byte array
        char[] temp = intStr.toCharArray();
        StringBuffer nums = new StringBuffer();
        nums.append(intStr.substring(0, intStr.length() - 1));

        if ((temp[temp.length - 1] == 'M') || (temp[temp.length - 1] == 'm')) {
            result = Long.parseLong(nums.toString()) * Constant.MEGA;
        } else if ((temp[temp.length - 1] == 'G')
                || (temp[temp.length - 1] == 'g')) {
            result = Long.parseLong(nums.toString()) * Constant.GIGA;
        } else if ((temp[temp.length - 1] == 'T')
                || (temp[temp.length - 1] == 't')) {
            result = Long.parseLong(nums.toString()) * Constant.TERA;
        } else if ((temp[temp.length - 1] >= 48)
                && (temp[temp.length - 1] <= 57)) {
            result = Integer.parseInt(intStr);
        }

        return (int) Math.min(result, Integer.MAX_VALUE);
    }

    /**
     * String Value
     * 
     * @return national character Set info.
     */
    public String getNationalCharacterSet() {
        String value = getValue(ParamManager.NATIONAL_CHARSET);
        // getValue falls back to the empty default, so value is never null here.
        if (value.length() != 0) {
            return value;
        } else {
            return NONE;
        }
    }

    /**
     * valid Buff size
     * 
     * @return boolean
     */
    public boolean isVaildBindBuffSize() {
        String value = getValue(ParamManager.BIND_BUF_SIZE);
        // Only the format is checked here; the cap is applied in getMaxBindSize.
        return isValidNumber(value.toCharArray());
    }

    /**
     * over limit Bind Buff Size
     * 
     * @return boolean
     */
    public boolean isOverLimitBindBuffSize() {
        boolean result = false;
        int value = getIntValue(getValue(ParamManager.BIND_BUF_SIZE));
        // This is the same threshold as the cap in getMaxBindSize, so true here means the bind
        // size will be clipped to LIMIT_BIND_SIZE.
        if (value >= LIMIT_BIND_SIZE) {
            result = true;
        }

        return result;
    }

    /**
     * valid character set
     * 
     * @return boolean
     */
    public boolean isVaildCharSet() {
        boolean isVaild = false;

        String charSet = getCharacterSet();
        for (int i = 0; i < CHARSET_LIST.length; i++) {
            // Matching is exact and case-sensitive, so "utf8" is rejected while "UTF8" and the
            // empty default are accepted.
            if (charSet.equals(CHARSET_LIST[i])) {
                isVaild = true;
                break;
            }
        }

        return isVaild;
    }

    /**
     * valid national character set
     * 
     * @return boolean
     */
    public boolean isVaildNationalCharSet() {
        boolean isVaild = false;

        String nationalcharSet = getNationalCharacterSet();
        for (int i = 0; i < NCHARSET_LIST.length; i++) {
            // Names must match NCHARSET_LIST exactly, including case and hyphens, so "UTF-8"
            // passes and "UTF8" does not; the empty default passes.
            if (nationalcharSet.equals(NCHARSET_LIST[i])) {
                isVaild = true;
                break;
            }
        }
        return isVaild;
    }

    /**
     * Parallel Degree Option
     * 
     * @return String
     */
    public String getParallelDegree() {
        String result = NONE;

        String value = getValue(ParamManager.PARALLEL_DEGREE);
        // Only a numeric, non-zero degree produces the hint text, e.g. "4" gives "+parallel(4)";
        // an empty value or "0" gives the empty string.
        if ((value != null) && !value.equals(NONE) && !value.equals("0")
                && isValidNumber(value.toCharArray())) {
            result = "+parallel(" + value + ")";
        }
        return result;
    }

    /**
     * number(0-9), size(M,m,G,g,T,t)
     * 
     * @param nums
     *            number
     * @return boolean
     */
    private boolean isValidNumber(char[] nums) {
        // Every character but the last must be a decimal digit, and the last may be a digit or one
        // of M, G, T in either case. "16M" and "512" pass; "1.5M" and "16K" fail.
        boolean isValid = true;
        for (int i = 0; i < nums.length - 1; i++) {
            if ((nums[i] >= 48) && (nums[i] <= 57)) {
                continue;
            } else {
                isValid = false;
                break;
            }
        }

        // The array must hold at least one character; an empty array throws here.
        if (((nums[nums.length - 1] >= 48) && (nums[nums.length - 1] <= 57))
                || (nums[nums.length - 1] == 'M')
                || (nums[nums.length - 1] == 'm')
                || (nums[nums.length - 1] == 'G')
                || (nums[nums.length - 1] == 'g')
                || (nums[nums.length - 1] == 'T')
                || (nums[nums.length - 1] == 't')) {
        } else {
            isValid = false;
        }

        return isValid;
    }

    /**
     * return no pack dir name
     * 
     * @return no pack dir name
     */
    public String getNoPackDir() {
        String value = getValue(NO_PACK_DIR);
        if (value != null) {
            return value;
        } else {
            return NONE;
        }
    }

    /**
     * return "true" : no packing dump file option(pack size = tmp dir size) ;
     * "false" : packing dump files
     * 
     * @return boolean
     */
    public boolean isNoPack() {
        // No packing is selected purely by a non-blank NO_PACK_DIR; a whitespace-only value counts
        // as unset.
        if (getNoPackDir() != null && getNoPackDir().trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * is using TB loader option
     * 
     * @return boolean
     */
    public boolean isUseTbLoader() {
        String value = getValue(USE_TBLOADER);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * TB loader SID option
     * 
     * @return String
     */
    public String getTbloaderSid() {
        String value = getValue(TBLOADER_SID);
        if (value != null) {
            return value;
        } else {
            return NONE;
        }
    }

    /**
     * Return TB loader Message BY count
     * 
     * @return int
     */
    public int getTbloaderMessageBy() {
        // A non-numeric value falls back to DEF_TBLOADER_MESSAGE_BY without logging.
        int rv = DEF_TBLOADER_MESSAGE_BY;
        try {
            String value = getValue(TBLOADER_MESSAGE_BY);
            if (value != null) {
                rv = Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException e) {
        }
        return rv;
    }

    /**
     * DPL flag
     * 
     * @return boolean
     */
    public boolean isTbloaderDpl() {
        String value = getValue(TBLOADER_DPL);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * return files in dump directory
     * 
     * @return List
     */
    public List getFilesInDir() {
        // The list is read once and cached. Later changes to NO_PACK_DIR, TEMP_DIR or FILE, or to
        // the directory contents, are not reflected.
        if (files == null) {
            files = FileManager.getFiles(getDirName());
        }
        return files;
    }

    /**
     * Gzip Pack Option
     * 
     * @return boolean
     */
    public boolean isGzipPack() {
        String value = getValue(USE_GZIP_STREAM);
        if (value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        }
        return false;
    }

    /**
     * Export 서버 버전 리턴
     * 
     * @return
     */
    public int getExportServerVer() {
        // As in getServerVer, 4 is used only when parsing fails, here without logging.
        int serverVer = 4;
        try {
            String value = getValue(EXP_SERVER_VER);
            if (value != null) {
                serverVer = Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException e) {
        }
        return serverVer;
    }

    /**
     * set named param value
     * 
     * @param key
     *            String
     * @param value
     *            String
     * @throws Exception
     *             unknown key
     */
    public void setValue(String key, String value) throws Exception {
        int paramCnt = params.length;
        int i = 0;
        // Parameters are matched by exact name; because params is static, the new value is visible
        // to every instance.
        for (; i < paramCnt; i++) {
            Parameter parameter = params[i];
            if (parameter.getName().equals(key)) {
                parameter.setValue(value);
                break;
            }
        }

        // Reaching the end of the array means the key is unknown, which is reported as an
        // exception carrying the key.
        if (i == paramCnt) {
            throw new Exception(Messages.getString("ParamManager.7") + key);
        }
    }

    /**
     * server version 유효성 check.
     */
    public void isValidServerVer() {
    }
    
    /**
     * 로그 레벨
     * 
     * @return
     */
    public int getLogLvl() {
        String value = getValue(LOGLVL);
        // The scale runs from 1 for FATAL to 7 for ALL; unrecognized or empty levels map to 4, the
        // same as INFO.
        if ("INFO".equalsIgnoreCase(value)) {
            return 4;
        } else if ("DEBUG".equalsIgnoreCase(value)) {
            return 5;
        } else if ("ERROR".equalsIgnoreCase(value)) {
            return 2;
        } else if ("FATAL".equalsIgnoreCase(value)) {
            return 1;
        } else if ("WARN".equalsIgnoreCase(value)) {
            return 3;
        } else if ("TRACE".equalsIgnoreCase(value)) {
            return 6;
        } else if ("ALL".equalsIgnoreCase(value)) {
            return 7;
        } else { // default
            return 4;
        }
    }
    
    /**
     * 로그 디렉토리
     * 
     * @return
     */
    public File getLogDir() {
        // Falls back to the current directory whenever LOGDIR does not name an existing directory,
        // which includes the empty default.
        File file = new File(getValue(LOGDIR));
        if (!file.isDirectory()) { // Default
            return new File("./");
        } else {
            return file;
        }
    }

    /**
     * SAVE_CREDENTIAL 옵션
     * 
     * @return
     */
    public String getSaveCredential() {
        return getValue(SAVE_CREDENTIAL);
    }
    
    /**
     * Parallel DataPump
     * 
     * @return
     */
    public boolean isPDPL() {
        String value = getValue(P_DPL);
        if(value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        } else {
            return false;
        }
    }

    
    public boolean isGeometryAsBytes() {
        String value = getValue(GEOM_ASBYTES);
        if(value != null) {
            return "Y".equalsIgnoreCase(value.trim());
        } else {
            return false;
        }
    }

    /**
     * Maximum Size of dump file
     *  
     * @return
     * @throws Exception
     */
    public long getMaxFileSize() throws Exception {
        // An unrecognized unit yields 0, which is rejected below along with negative values.
        long maxFileSize = this.getLongValue(getValue(ParamManager.MAX_FILE_SIZE));
        if(maxFileSize <= 0) {
            MLogger.DEBUG("MaxFileSize must be greater than 0.");
            throw new Exception("MaxFileSize must be greater than 0.");
        }
        return maxFileSize;
    }

    /**
     * This flag is kept per instance and set by callers; it is not read from the parameter table.
     */
    private boolean supportParallelDPL = false;
    public boolean isSupportParallelDPL() {
        return supportParallelDPL;
    }

    public void setSupportParallelDPL(boolean supportParallelDPL) {
        this.supportParallelDPL = supportParallelDPL;
    }
    
    /**
     * PreFetch count
     * 
     * Dump파일 생성(export)과 Target Database로 Load(import) 시 max fetch count 를 설정한다.
     * 범위(0 ~ 64)를 벗어나면 0을 리턴한다.
     * 
     * @return
     * @throws Exception
     */
    public int getPrefetchCount() throws Exception {
        // Values outside 0..64 are replaced by 0; a non-numeric value throws NumberFormatException
        // from getIntValue.
        int prefetchCount = this.getIntValue(getValue(ParamManager.PREFETCH_COUNT));
        if(prefetchCount < 0 || prefetchCount > 64) prefetchCount = 0;
        return prefetchCount;
    }
    
}
