package com.ibm.dltj.poe;

/**
 * PoeConstants is a list of static data constants shared by many classes
 * in this package.  Java does not allow for unsigned data types, so most of
 * these shorts are in reality unsigned.
 * 
 */

@SuppressWarnings("unused")
public class PoeConstants {
	/**
	 * Builds its result only from string literals joined with +, which Java folds into one
	 * constant at compile time, so each call returns the same interned string with two newlines
	 * before and after the text; being static and package-private, it needs no instance.
	 */
	static String getCopyright() {
		final String copyright = 
		   "\n" + 
		  "\n" + 
	      "(C) Copyright Example Vendor 2003, 2009."
	      +"\n"+
	      "\n";
		return copyright;
	}
    
    /**
     * The maximum number of alternative suggestions that Lex Word will return
     * in a list of alternatives when the word in question is misspelled
     */
    
    public static final short MAX_NUMBER_SUGGESTIONS = 6;
    
    
    /**
     * Function codes fall into bands by high byte: 0x01 to 0x1A with gaps (0x0C, 0x0F, 0x10 and
     * 0x13 are unused), then 0x100 to 0x103, 0x200 to 0x201, 0x300 to 0x301 and 0x400; no two
     * share a value, and the list is ordered by name rather than value, so scan all of it before
     * choosing a new number.
     */
    public static final short LX_ACTIVATE_DICT = 0x09;
    public static final short LX_ADD_MORPH = 0x14;
    public static final short LX_ADDWORD2_ADDENDA = 0x0D;
    public static final short LX_ALGORITHMIC = 0x06;
    public static final short LX_COMPOUND_WD_ISOL = 0x08;
    public static final short LX_CREATE_ADDENDA = 0x0B;
    /**
     * 0x100 is 256, the first value of the second band; the highest function code, 0x400, is 1024,
     * so every code in this group fits a short with room to spare.
     */
    public static final short LX_DATA_ELE_LIST = 0x100;
    public static final short LX_DEACTIVATE_DICT = 0x0A;
    public static final short LX_DEHYPHENATION = 0x04;
    public static final short LX_EXTRACT_KEYWORD = 0x300;
    public static final short LX_EXTRACT_QRY_TERM = 0x301;
    public static final short LX_FUZZY_SPELL_AID = 0x400;
    public static final short LX_GEN_WORD_INFLECT = 0x12;
    public static final short LX_GRADE_LEVEL = 0x1A;
    public static final short LX_HYPHENATION = 0x03;
    public static final short LX_INFLECT_WORD_FROM_MODEL = 0x19;
    public static final short LX_INITIALIZE_NLPS = 0x200;
    public static final short LX_ISOLATE_SEGMENT = 0x102;
    public static final short LX_ISOLATE_WORD = 0x101;
    public static final short LX_LEXICAL_ANALYSIS = 0x103;
    public static final short LX_LIST_ADD_WORD = 0x16;
    public static final short LX_LOOKUP_WORD = 0x18;
    public static final short LX_MORPH_ID = 0x11;
    public static final short LX_REMOVE_ADD_WORD = 0x15;
    public static final short LX_SAVE_ADDENDA = 0x17;
    public static final short LX_SET_ADD_LANGUAGE = 0x0E;
    public static final short LX_SPELL_AID = 0x02;
    public static final short LX_SPELL_VERIFY = 0x01;
    public static final short LX_STEM_AID = 0x07;
    public static final short LX_SYNONYM_AID = 0x05;
    public static final short LX_TERMINATE_NLPS = 0x201;
    
    /**
     * Limits stored as short: using one as an array size or loop bound widens it to int with no
     * cast, while a new limit above 32767 would not compile here without a cast that changes its
     * value.
     */
    public static final short LX_MAX_ACT_DICTS = 20;
    public static final short LX_MAX_WORD_LEN = 64;
    public static final short LX_MAXDCTNAME = 256;
    
    /**
     * Return codes are small positive numbers listed in non-decreasing order with gaps (1, 3, 4
     * and 6 to 8 among the unused ones); success is not 0 in this scheme, so callers must compare
     * against LX_RC_OK and its neighbours instead of testing for zero.
     */
    public static final short LX_ART_CHECKER_F_CHG = 2;
    public static final short LX_BAD_ADDRESS = 5;
    public static final short LX_BAD_DICT = 9;
    public static final short LX_BAD_DICT_NME = 10;
    public static final short LX_BAD_DICT_TKN = 11;
    public static final short LX_BAD_DICT_TKN_CNT = 12;
    public static final short LX_BAD_ELEMENTS_CT = 13;
    public static final short LX_BAD_ELE_FORMAT = 14;
    public static final short LX_BAD_ELE_TYPE = 15;
    public static final short LX_BAD_FIRST = 17;
    public static final short LX_BAD_FUNCT_CODE = 19;
    public static final short LX_BAD_LANG_CODE = 22;
    public static final short LX_BAD_LAST = 23;
    public static final short LX_BAD_PARM = 25;
    public static final short LX_BAD_POS_FILTER_PARM = 26;
    public static final short LX_BAD_RQST_TYPE = 27;
    public static final short LX_BAD_SA_PTR = 28;
    /**
     * Shares the value 28 with LX_BAD_SA_PTR, the one repeated value among the return codes, so
     * code that receives 28 cannot tell which name was meant, and one switch cannot list both as
     * case labels because Java rejects duplicate case constants.
     */
    public static final short LX_BAD_SERV_HANDLE = 28;
    public static final short LX_BAD_SENT_PARM = 29;
    public static final short LX_BAD_STOP_WORD_PARM = 30;
    public static final short LX_BAD_STR_ADDR = 31;   
    public static final short LX_BAD_SYN_PARM = 32;
    public static final short LX_BAD_WORD_DECOMP_PARM = 33;
    public static final short LX_BAD_WORD_EXPAND_PARM = 34;
    public static final short LX_BAD_TOKEN = 35;
    public static final short LX_BAD_WORD_MOD_PARM = 36;
    public static final short LX_BAD_WORD = 37;
    public static final short LX_BAD_WORD_REDUCE_PARM = 38;
    public static final short LX_BASE_AID = 39;
    public static final short LX_ERROR_LOAD_MODULE = 40;
    public static final short LX_EXTRACT_PARMS_CHG = 41;
    public static final short LX_DICT_NO_UPDT = 42;
    public static final short LX_DUP_DICT = 43;
    public static final short LX_ELE_P = 44;
    public static final short LX_END_OF_INPUT = 45;
    public static final short LX_END_OF_PROPS = 46;
    public static final short LX_END_OF_STORAGE = 47;
    public static final short LX_FL_ACC_DEND = 48;
    public static final short LX_FL_NO_FND = 49;
    public static final short LX_FL_OP_FAILD = 50;
    public static final short LX_FL_SHR_VIOLTN = 51;
    public static final short LX_FOUND_SDLM = 52;
    public static final short LX_FUNC_CODE_CHG = 53;
    public static final short LX_ELT_FORMAT_CHG = 54;
    public static final short LX_INVLD_NUM_DICT = 57;
    public static final short LX_IO_ERROR = 58;
    public static final short LX_MEM_ALLOC_ERR = 60;
    public static final short LX_NO_AID_AVAIL = 62;
    public static final short LX_NO_CPX = 64;
    public static final short LX_NO_DATA_AVAIL = 65;
    public static final short LX_NO_REPLY_P = 69;
    public static final short LX_OUT_GOAL = 71;
    public static final short LX_RC_OK_VAR = 72;
    /**
     * LX_RC_OK sits at 73 with neighbouring codes 72, 74 and 75 on either side; a check that
     * accepts only 73 treats those neighbouring codes as different results.
     */
    public static final short LX_RC_OK = 73;
    public static final short LX_RC_OK_NC = 74;
    public static final short LX_RC_OK_NHS = 75;
    public static final short LX_REPLY_FULL = 76;
    public static final short LX_SPEL_CHNG = 81;
    public static final short LX_SPELL_VER_F_CHG = 83;
    public static final short LX_SPLIT_ERROR = 84;
    public static final short LX_STRING_BUFFER = 85;
    public static final short LX_UNEXPECTED_RC = 86;
    public static final short LX_WORD_NOT_FOUND = 87;
    public static final short LX_ZERO_SIZE = 89;
    public static final short LX_2_MANY_DICTS = 90;
    public static final short LX_REPLY_2_SMALL = 93;
    public static final short LX_NO_INFLECT = 95;
    public static final short LX_BAD_CHAR = 96;
    public static final short LX_DELIMITER = 97;
    public static final short LX_NOT_DELIMITER = 98;
    public static final short LX_DUP_WORD = 100;
    public static final short LX_NO_BIT_MASK_TABLE = 101;
    public static final short LX_NO_BIT_MASK_ENTRY = 102;
    public static final short LX_NO_DECOMP = 104;
    public static final short LX_NO_DATA_SAT = 106;
    public static final short LX_BLOCK_SPAN = 107;
    public static final short LX_JOIN_CHAR = 108;
    public static final short LX_CPG_NOT_SUPPORTED = 109;
    public static final short LX_MEM_ACC_SHR = 113;
    public static final short LX_SHARED_MEM_NAME_ERROR = 118;
    public static final short LX_PATH_TOO_LONG = 123;
    public static final short LX_INVALID_DBCS_INPUT = 124;
    public static final short LX_BAD_DICT_LEVEL = 125;
    public static final short LX_INVALID_SBCS_INPUT = 126;
    public static final short LX_ALIAS_NO_MATCH = 127;
    public static final short LX_SYN_OK_NO_MID = 128;
    public static final short LX_INVALID_CMA_ARRAY = 129;
    public static final short LX_CEC_VERIFY_ERROR = 130;
    /**
     * The highest return code is 131, so every return code would also fit in an unsigned byte
     * (0..255), even though all are declared short.
     */
    public static final short LX_NEED_JVM_ERROR = 131;
    
    
    /**
     * The one constant here typed byte; in comparison or arithmetic with the surrounding shorts
     * and ints Java widens it to int first, so it compares equal to a short holding 12.
     */
    public static final byte LX_LDDTV30 = 12;
    
    
    /***************************************************************************
     * Common code pages data values for dbcs and multi-language(mlss) dicts
     **************************************************************************/
    public static final short LX_CP_UNICODE	= 13488;	/* Unicode - always little endian
     						               */
    public static final short LX_CP_UCS2	= 13488;	/* Same as unicode_0 - to keep
    						               backward comp.	*/
    public static final short LX_CP_JAPANESE_HOST1  = 0x3A2; /* Step-1 JIS     */
    /**
     * The two Unicode entries just above are written in decimal, 13488, which is 0x34B0, and both
     * names hold that same value as their comments say, so either name matches the same input; the
     * values from here on are written in hex.
     */
    public static final short LX_CP_JAPANESE_HOST_EURO1 = 0x56E; /* Step-1 JIS  
      							    with Euro Symbol */
    public static final short LX_CP_JAPANESE_HOST2  = 0x3AB; /* Step-2 JIS	*/
    /**
     * Repeats 0x3AB from LX_CP_JAPANESE_HOST2, so the two names are interchangeable and cannot
     * both appear as case labels in one switch.
     */
    public static final short LX_CP_JAPANESE_HOST   = 0x3AB; /* Step-2 JIS same
    							 as JAPANESE_HOST2 */
    public static final short LX_CP_JAPANESE_HOST_EURO2 = 0x577; /* Step-2 JIS  
    							    with Euro Symbol */
    public static final short LX_CP_JAPANESE_PC1    = 0x3A4; /* Shift JIS	*/
    public static final short LX_CP_JAPANESE_PC2    = 0x3AE; /* Shift JIS extended */
    public static final short LX_CP_JAPANESE_PC_JIS = 0x3AF; 
    public static final short LX_CP_KOREAN_HOST	    = 0x3A5;
    public static final short LX_CP_KOREAN_HOST_EURO= 0x554;/*Korean host with Euro*/
    public static final short LX_CP_KOREAN_PC 	    = 0x3B0;/*UHC (Unified Hang  */
    public static final short LX_CP_KOREAN_PC_EURO  = 0x553;  /*UHC with Euro sym */
    public static final short LX_CP_KOREAN_PC_KS 	    = 0x3B5;/*Same as PC_I_G  */
    public static final short LX_CP_S_CHINESE_HOST  = 0x3A7;  /*GB2312 			  */
    public static final short LX_CP_S_CHINESE_HOST_GBK =0x56C;/*GBK with Euro Symbol */
    public static final short LX_CP_S_CHINESE_PC    = 0x565;  /*GB2312			  */
    public static final short LX_CP_S_CHINESE_PC_GBK=  0x56A; /*GBK with Euro Symbol */
    /**
     * The comment's 950 is the decimal form of the hex literal: 3 × 256 + 11 × 16 + 6 = 768 + 176
     * + 6 = 950; many entries below follow the same pattern, with the hex value equal to the
     * number named in the comment.
     */
    public static final short LX_CP_T_CHINESE_BIG5	    = 0x3B6; /*Big5 (0x3B6=950)	*/	
    // The following is another DBCS codepage for Traditional Chinese.
    public static final short LX_CP_T_CHINESE_HOST  = 0x3A9; /*Big-5 as a host codepage 937*/
    public static final short LX_CP_T_CHINESE_HOST_EURO = 0x55B;/* Chinese and UCS   */	   
    public static final short LX_CP_T_CHINESE_PC_EURO = 0x55A;  					    
    public static final short LX_CP_T_CHINESE_PC 	    = 0x3B4; /* Chinese		  */
    
    /***************************************************************************
     * Code pages for single-byte dictionaries.
     **************************************************************************/												
    
    public static final short LX_CP_ARABIC_HOST    = 0x01A4;  /* Arabic - IBM-420 	   */
    public static final short LX_CP_ARABIC_ISO     = 0x0441;  /* ISO Arabic     */
    /**
     * 0x0360 is 3 × 256 + 6 × 16 = 768 + 96 = 864, the IBM-864 named in its comment.
     */
    public static final short LX_CP_ARABIC_PC      = 0x0360;  /* Arabic - IBM-864	   */
    public static final short LX_CP_ARABIC_WIN 	     = 0x04E8;/* Microsoft Win Codepage-1256*/
    public static final short LX_CP_BALTIC_HOST    = 0x0458;  /* Baltic                */
    public static final short LX_CP_BALTIC_HOST_ESTONIAN = 0x0462; /* ESTONIAN       */
    /**
     * 0x0484 is 1024 + 128 + 4 = 1156, the CCSID in its comment; the leading zero in a hex literal
     * changes nothing.
     */
    public static final short LX_CP_BALTIC_HOST_EURO   = 0x0484; /* CCSID 1156	 with EURO SYMBOL */
    public static final short LX_CP_BALTIC_HOST_EURO_ESTONIAN = 0x0485; /* CCSID 1157 w/EURO */
    /**
     * 0x0399 is 768 + 144 + 9 = 921, matching the IBM-921 in its comment.
     */
    public static final short LX_CP_BALTIC_PC      = 0x0399;     /* IBM-921 	  */
    public static final short LX_CP_BALTIC_PC_ESTONIAN = 0x039A; /* ESTONIAN          */
    public static final short LX_CP_BALTIC_PC_EURO = 0x0385; /* CCSID 901  with EURO SYMBOL */
    public static final short LX_CP_BALTIC_PC_EURO_ESTONIAN = 0x0386; /* CCSID 902 with EURO SYMBOL */
    public static final short LX_CP_BALTIC_WIN 	     = 0x04E9;/* Microsoft Win 	   */
    /**
     * 0x0401 is 1024 + 1 = 1025, the number in its comment.
     */
    public static final short LX_CP_CYRILLIC_HOST  = 0x0401;		/* Cyrillic - IBM-1025-  */
    public static final short LX_CP_CYRILLIC_HOST_EURO = 0x0482; /* CCSID 1154 with EURO SYMBOL */
    public static final short LX_CP_CYRILLIC_HOST_EURO_UKRAINIAN  = 0x0486; /* HOST CP with EURO and UPPERCASE */
    public static final short LX_CP_CYRILLIC_HOST_UKRAINIAN = 0x0463; /* CCSID-1123 for U/L case */
    public static final short LX_CP_CYRILLIC_ISO 	     = 0x0393;/* ISO 8859-5		   */
    public static final short LX_CP_CYRILLIC_ISO_UKRAINIAN = 0x0464;/* ISO 8859-5 U/L and UKRAINIAN	   */
    public static final short LX_CP_CYRILLIC_MAC 	     = 0x0503;/* Macintosh translated to ISO 8859-5 */
    public static final short LX_CP_CYRILLIC_PC 	     = 0x0362;/* IBM PC Cyrillic       */
    public static final short LX_CP_CYRILLIC_PC2 	     = 0x0357;/* IBM-855 	   */
    public static final short LX_CP_CYRILLIC_PC2_EURO = 0x0368; /* IBM-872 with EURO SYMBOL */
    public static final short LX_CP_CYRILLIC_PC_BELORUSSIAN = 0x046B; /* IBM-1131 */
    public static final short LX_CP_CYRILLIC_PC_EURO = 0x0328; /* IBM-808 with EURO SYMBOL */
    public static final short LX_CP_CYRILLIC_PC_EURO_BELORUSSIAN = 0x0351; /* IBM-849  Belorussian */
    public static final short LX_CP_CYRILLIC_PC_EURO_UKRAINIAN = 0x0350; /* IBM-848 UKRANIAN */ 
    /**
     * Written without the leading zero its neighbours use; 0x465 is 1024 + 96 + 5 = 1125, the
     * CCSID in its comment.
     */
    public static final short LX_CP_CYRILLIC_PC_UKRAINIAN = 0x465; /* CCSID 1125 */
    public static final short LX_CP_CYRILLIC_WIN 	     = 0x04E3;/* Microsoft Win codepage-1251 */
    public static final short LX_CP_SBCS_LATIN_ALL_PC  = 0x016F;/* For PWS word parsing    */
    public static final short LX_CP_SBCS_LATIN_CHINESE_PC = 0x045A; /* IBM-1114     */
    public static final short LX_CP_SBCS_LATIN_JAPANESE_EUC1 = 0x37F; /*EUC - Japanese	*/
    public static final short LX_CP_SBCS_LATIN_JAPANESE_EUC2 = 0x380; /*Shift EUC - Japanese */
    public static final short LX_CP_SBCS_LATIN_JAPANESE_HOST1= 0x122; /*Stepwise JIS-host */
    public static final short LX_CP_SBCS_LATIN_JAPANESE_HOST2= 0x403; /*JIS(IPSJ) - Host  */
    public static final short LX_CP_SBCS_LATIN_JAPANESE_PC1  = 0x411; /*Shift JIS(DTP)-PC */
    public static final short LX_CP_SBCS_LATIN_JAPANESE_PC2  = 0x381; /*JIS(Microsoft)-PC */	
    public static final short LX_CP_SBCS_LATIN_KOREAN_HOST = 0x341;	/*Host binary - Korean*/
    public static final short LX_CP_SBCS_LATIN_KOREAN_PC1 = 0x440; 	    /* PC binary - Korean*/ 
    public static final short LX_CP_SBCS_LATIN_KOREAN_WIN = 0x466; 	    /* IBM-1126 */
    public static final short LX_CP_SBCS_LATIN_KOREAN_PC2  = 0x410;	/* Johab - PC binary */
    public static final short LX_CP_SBCS_LATIN_S_CHINESE_HOST = 0x344;/* Simplified Chinese*/
    public static final short LX_CP_SBCS_LATIN_S_CHINESE_PC = 0x45B;  /* IBM-1115		*/
    public static final short LX_CP_SBCS_LATIN_T_CHINESE_HOST = 0x487;/* Traditional Chi   */
    public static final short LX_CP_SBCS_LATIN_T_CHINESE_PC = 0x413;  /* IBM-1043		*/		
    public static final short LX_CP_FARSI_HOST     = 0x0449; /* IBM-1097 */
    public static final short LX_CP_FARSI_PC       = 0x044A; /* IBM-1098 */

    
    public static final short LX_CP_GREEK_HOST 	          = 0x036B; /*CCSID 875 - Greek host*/
    public static final short LX_CP_GREEK_ISO    	          = 0x032D;/* ISO8859-7/IBM-813  */
    public static final short LX_CP_GREEK_MAC 	          = 0x0500;/* Macintosh  	*/
    public static final short LX_CP_GREEK_PC 		  = 0x0365; /* IBM-869		*/
    public static final short LX_CP_GREEK_WIN 	          = 0x04E5; /* Microsoft Win*/
    /**
     * 0x01A8 is 256 + 160 + 8 = 424, the IBM-424 of its comment; the second Hebrew host entry,
     * 0x0323, is 768 + 32 + 3 = 803, again matching its comment.
     */
    public static final short LX_CP_HEBREW_HOST 	  = 0x01A8; /* IBM-424  	 */
    public static final short LX_CP_HEBREW_HOST2   = 0x0323; /* IBM-803 	 */
    public static final short LX_CP_HEBREW_ISO 	  = 0x0394; /* ISO 8859-8		*/
    public static final short LX_CP_HEBREW_PC 	  	  = 0x035E; /* IBM PC Hebrew	*/
    public static final short LX_CP_HEBREW_PC_EURO = 0x0363; /* IBM-PC Hebrew Euro	*/
    public static final short LX_CP_HEBREW_WIN 	  = 0x04E7; /* Micro. Win CP-1255  	*/
    
    
    public static final short LX_CP_HINDI_HOST         = 0x0471; /* IBM-1137 */
    public static final short LX_CP_HINDI_PC           = 0x0326; /* IBM-806 */
    public static final short LX_CP_LAO_HOST 	         = 0x046C; /* IBM-1132 */
    public static final short LX_CP_LAO_PC             = 0x046D; /* IBM-1133 */
    public static final short LX_CP_LATIN2_HOST        = 0x0366; /* CCSID 870  Latin-2 */
    public static final short LX_CP_LATIN2_HOST_EURO   = 0x0481; /* CCSID 1153  Latin-2 With Euro */
    public static final short LX_CP_LATIN2_ISO 	     = 0x0390;/* ISO 8859-2  		   */
    public static final short LX_CP_LATIN2_MAC 	     = 0x0502;/* Macintosh           */
    public static final short LX_CP_LATIN2_MAC_CROATIAN = 0x0504; /* Croatian. */
    public static final short LX_CP_LATIN2_MAC_ROMANIAN = 0x0505; /* Romanian. Does not contain  
    									 S with cedilla */
    public static final short LX_CP_LATIN2_PC 	     = 0x0354;/* Latin-2 Codepage 852*/
    /**
     * 0x04E2 is 1024 + 224 + 2 = 1250, the codepage in its comment; the nine Windows entries in
     * this class fill the run 0x04E2 to 0x04EA, each value used once.
     */
    public static final short LX_CP_LATIN2_WIN 	     = 0x04E2;/* Latin-2 Codepage 1250 */
    public static final short LX_CP_LATIN_HOST 	    = 0x01F4; /* IBM-500 		 */
    public static final short LX_CP_LATIN_HOST_DENMARK_NORWAY = 0x0115; /*CCSID 277*/
    /**
     * 0x047D is 1024 + 112 + 13 = 1149; the Euro host entries on the following lines use 0x0474 to
     * 0x047C, which are 1140 to 1148, each matching the CCSID in its comment.
     */
    public static final short LX_CP_LATIN_HOST_EURO    = 0x047D;/* IBM-1149  */
    public static final short LX_CP_LATIN_HOST_EURO_DENMARK_NORWAY = 0x0476; /* CCSID 1142 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_FINLAND_SWEDEN = 0x0477; /* CCSID 1143 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_FRANCE = 0x047B; /* CCSID 1147 with Euro symbol */ 
    public static final short LX_CP_LATIN_HOST_EURO_GERMANY_AUSTRIA = 0x0475; /* CCSID 1141 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_ICELAND = 0x047C; /* CCSID 1148 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_ITALY = 0x0478; /* CCSID 1144 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_SPAIN_LATIN_AM = 0x0479; /* CCSID 1145 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_UK = 0x047A; /* CCSID 1146 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_EURO_USA_CANADA = 0x0474; /* CCSID 1140 with Euro symbol */
    public static final short LX_CP_LATIN_HOST_FINLAND_SWEDEN = 0x0116; /*CCSID 278*/
    /**
     * 0x0129 is 256 + 32 + 9 = 297, a positive value; the minus sign in the comment is not part of
     * it.
     */
    public static final short LX_CP_LATIN_HOST_FRANCE = 0x0129; /*CCSID -297   House*/
    public static final short LX_CP_LATIN_HOST_GERMANY_AUSTRIA = 0x0111; /* CCSID 273*/
    public static final short LX_CP_LATIN_HOST_ICELAND = 0x0367; /* IBM-871    House*/
    public static final short LX_CP_LATIN_HOST_ITALY = 0x0118; /*CCSID 280	  House*/
    public static final short LX_CP_LATIN_HOST_SPAIN_LATIN_AM = 0x011C; /*CCSID 284  House*/
    public static final short LX_CP_LATIN_HOST_UK = 0x011D;/*CCSID 285  House*/ 
    /**
     * Written as 0x25, which is 2 × 16 + 5 = 37, the CCSID in its comment; shorter than its
     * neighbours but the same kind of value.
     */
    public static final short LX_CP_LATIN_HOST_USA_CANADA = 0x25; /* CCSID 37            */
    public static final short LX_CP_LATIN_ISO 	     = 0x0333;/* ISO 8859-1  		 */
    public static final short LX_CP_LATIN_ISO_EURO     = 0x039B;/* ISO 8859-15 with euro symbol */
    public static final short LX_CP_LATIN_MAC 	     = 0x04FB;/* Macintosh. Mac Latin- Iceland, 
    														CROATIAN or ROMANIAN UCS2 converted */
    public static final short LX_CP_LATIN_MAC_ICELANDIC = 0x0506;/* Dragon Form    */
    /**
     * 0x0352 is 768 + 80 + 2 = 850, the IBM-850 of its comment.
     */
    public static final short LX_CP_LATIN_PC 	     = 0x0352;/* IBM-850   */
    public static final short LX_CP_LATIN_PC_EURO      = 0x035A;/* IBM-858 with Euro */
    public static final short LX_CP_LATIN_PC_US 	     = 0x01B5;/*Latin PC - US*/
    public static final short LX_CP_LATIN_WIN 	     = 0x04E4;/* Microsoft Win Cp-1252*/
    public static final short LX_CP_THAI_HOST 	     = 0x0346; /* CCSID 838 - Thai*/
    public static final short LX_CP_THAI_HOST_EURO  = 0x0488; /* Thai host with Euro	*/
    public static final short LX_CP_THAI_PC         = 0x036A; /* IBM PC TIS Thai	*/
    public static final short LX_CP_THAI_PC_EURO    = 0x0489; /* Thai PC with Euro */
    public static final short LX_CP_THAI_WIN_EURO   = 0x048A; /* ICU codepage      */
    public static final short LX_CP_TURKISH_HOST	 = 0x0402; /* IBM-1026*/
    /**
     * 0x0483 is 1024 + 128 + 3 = 1155, the CCSID that the block comment below lists for this code
     * page.
     */
    public static final short LX_CP_TURKISH_HOST_EURO = 0x0483;/* IBM-1155	*/
    /****************************************************************** 
    *    CCSID 1155 = Turkish EBCDIC with Euro                        * 
    *    CCSID 920  = Turkish ISO Latin-5/Turkish                     *
    *    CCSID 857  = Turkish PC Latin-5/Turkish                      * 
    *****************************************************************/
    public static final short LX_CP_TURKISH_ISO    = 0x0398; /* Turkish ISO */
    public static final short LX_CP_TURKISH_MAC    = 0x0501; /* Macintosh Turkish. Does not contain quotes, etc. */
    /**
     * 0x0359 is 768 + 80 + 9 = 857, the CCSID 857 listed in the block comment above.
     */
    public static final short LX_CP_TURKISH_PC     = 0x0359; /* ASCII cp-857 for IM uses this */
    public static final short LX_CP_TURKISH_WIN   = 0x04E6; /* Turkish Win */
    public static final short LX_CP_URDU_HOST 	     = 0x0396; /* CCSID 918 - Urdu*/
    public static final short LX_CP_URDU_ISO 	     = 0x03EE;/* ISO 8859-6		*/
    public static final short LX_CP_URDU_PC 	     = 0x0364; /* URDU - PC*/
    /**
     * 0x046A is 1024 + 96 + 10 = 1130 and its ISO neighbour 0x0469 is 1129, matching the code page
     * numbers in both comments.
     */
    public static final short LX_CP_VIETNAMESE_HOST   = 0x046A; /* CODE PAGE 1130; Vietnamese is a Unicode script */
    public static final short LX_CP_VIETNAMESE_HOST_EURO = 0x048C; /* CODE PAGE 1164 */
    public static final short LX_CP_VIETNAMESE_ISO   = 0x0469; /* CODE PAGE 1129; Vietnamese is a Unicode script */
    public static final short LX_CP_VIETNAMESE_ISO_EURO = 0x048B; /* CODE PAGE 1163 */
    public static final short LX_CP_VIETNAMESE_WIN   = 0x04EA; /* Microsoft Win   */	

    /*****************************************************************************
 *                          Language Enumeration                             *
 *****************************************************************************/
    
    
    public static final short LX_NO_LANGUAGE = 0;
    
    /**
     * Language identifiers are hex shorts kept in no numeric order; no two language constants
     * share a value, so each value maps back to one name, and LX_NO_LANGUAGE at 0 lies apart from
     * all of them.
     */
    public static final short LX_AFRIKAANS = 0x0878;
    public static final short LX_ARABIC = 0x09CF;
    public static final short LX_AUSTRALIAN = 0x1767;
    public static final short LX_BOK_NORWAY = 0x372A;
    public static final short LX_BRAZ_PORT = 0x3EC8;
    public static final short LX_CAN_FRENCH = 0x1B65;
    public static final short LX_CATALAN = 0x0EEC;
    public static final short LX_CHINESE_SIMP = 0x0FBD;
    public static final short LX_CHINESE_TRAD = 0x0FBE;
    public static final short LX_CZECH = 0x110D;
    public static final short LX_DANISH = 0x126A;
    public static final short LX_DUTCH = 0x36D2;
    public static final short LX_FINNISH = 0x1A62;
    public static final short LX_GERMAN = 0x12E9;
    public static final short LX_GREEK = 0x1736;
    public static final short LX_HEBREW = 0x20E6;
    public static final short LX_HUNGARIAN = 0x22D2;
    public static final short LX_ICELANDIC = 0x2618;
    public static final short LX_ITALIAN = 0x262B;
    public static final short LX_JAPANESE = 0x2944;
    public static final short LX_KOREAN = 0x2CAE;
    public static final short LX_NAT_FRENCH = 0x1B63;
    public static final short LX_NAT_PORTGS = 0x3ECD;
    public static final short LX_NYN_NORWAY = 0x3736;
    public static final short LX_POLISH = 0x3DE0;
    public static final short LX_RUSSIAN = 0x45FF;
    public static final short LX_SPANISH = 0x180C;
    public static final short LX_SWEDISH = 0x4993;
    public static final short LX_SWISS_GERM = 0x12E7;
    public static final short LX_TURKISH = 0x4CA5;
    public static final short LX_UK_ENGLISH = 0x176D;
    public static final short LX_US_ENGLISH = 0x177B;
    
    /**
     * 0x04AB4 equals 0x4AB4, 19124 in decimal: the extra leading zero in this and later literals
     * only pads the text and neither changes the value nor makes it octal.
     */
    public static final short LX_TAMIL = 0x04AB4;
    
    /**
     * Three padding zeros, yet the value is 0x4B6F; only the digits after the leading zeros count
     * toward the 32767 limit of a short.
     */
    public static final short LX_THAI = 0x0004B6F;
    
    public static final short LX_SLOVAKIAN = 0x0485D;
    
    public static final short LX_BULGARIAN = 0x00C1A;
      
    public static final short LX_UKRAINIAN = 0x04F5E;		
    
    /**
     * 0x052AC is 5 × 4096 + 2 × 256 + 10 × 16 + 12 = 21164, the largest language value here, still
     * below 32767, so no cast is needed.
     */
    public static final short LX_VIETNAMESE = 0x052AC;
 
    public static final short LX_BELORUSSIAN = 	0x00BD8; 
  
    public static final short LX_ESTONIAN = 0x01832;

    public static final short LX_ALBANIAN = 	0x04901;
     
    public static final short LX_CROATIAN = 	0x02280;

    public static final short LX_LATVIAN = 0x0310A;

    public static final short LX_LITHUANIAN = 	0x030CE;
 
    public static final short LX_MACEDONIAN = 	0x03330;
    
    public static final short LX_ROMANIAN =	0x04545;

    public static final short LX_CYR_SERBIAN = 0x04918;

    public static final short LX_LAT_SERBIAN = 0x04922;

    public static final short LX_SLOVENIAN = 0x04871;

    public static final short LX_FARSI = 0x01976;

    public static final short LX_HINDI = 	0x0216A;

    public static final short LX_INDONESIAN = 	0x0257A;

    public static final short LX_LAOTHIAN = 	0x03038;

    public static final short LX_MALAY = 	0x0320C;

    public static final short LX_URDU = 0x05022;

    public static final short LX_TELUGU = 0x4B2C;

    public static final short LX_IRISH_GAELIC = 0x1CED;

    public static final short LX_MONGOL = 	0x33B2;

    public static final short LX_RHAETO_ROMANIC = 	0x450F;

    public static final short LX_CYR_SERBO_CROATIAN = 0x47ED;

    public static final short LX_LAT_SERBO_CROATIAN  = 0x47F6;
    
    /**
     * Regional variants follow the main list out of name order, and several lie close to an
     * existing value, such as 0x36D0 here against LX_DUTCH at 0x36D2, so check every value in the
     * list before adding a new one.
     */
    public static final short LX_BELG_DUTCH	 = 0x36D0;

    public static final short LX_BELG_FREN	= 0x1B64;
    
    public static final short LX_BOTH_NORWAY	= 0x373A;

    
    public static final short LX_SWISS_FREN	= 0x1B75;
    
    public static final short LX_SWISS_ITAL	= 0x263D;

	/**
	 * 0x1779 falls between LX_AUSTRALIAN at 0x1767 and LX_US_ENGLISH at 0x177B, and 0x1768 on the
	 * next entry is one more than 0x1767; close values are still distinct, so each name keeps its
	 * own code.
	 */
	public static final short LX_SA_ENGLISH = 0x1779;
	
	public static final short LX_BELG_ENGLISH = 0x1768;
	
	public static final short LX_MEX_SPANISH = 0x1809;
	
	
    /*****************************************************************************
     *                             Miscellaneous Constants                       *
     *****************************************************************************/
    
    
    public static final short LX_NEW_REQ    =  0;
    /**
     * The two values are 0 and 1; neither collides with a return code, whose lowest is 2, but 1
     * equals LX_SPELL_VERIFY, so which list a value belongs to depends on the field it is read
     * from.
     */
    public static final short LX_CONT_REPLY = 1;
}
