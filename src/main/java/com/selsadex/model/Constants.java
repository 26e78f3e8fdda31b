/*
 * Gathers app-wide values as public static fields: the service module and access-role names,
 * search-type codes, time spans, push actions, lookup keys, preference keys, request codes and a
 * dosage-code table. Other classes read the fields directly; CareTeamList, for instance, passes
 * patientAppAccess on every request it makes. All fields except allergySearchType and
 * dosageFrequencyMap are non-final, so any class can reassign them at run time. The block at the
 * end gives second names to earlier values, copied once when the class initialises.
 */
package com.selsadex.model;

import java.util.HashMap;

public class Constants {

    public static String spareStringZero = "";

    public static String wsModuleName = "XtrWS";
    public static String planWriteAccess = "PlanWrite";
    public static String planReadAccess = "PlanRead";

    /**
     * Passed as the access argument on every CareTeamList request, so changing its text changes
     * what all of them send.
     */
    public static String patientAppAccess= "PatientApp";

    public static String accountSetupAccess= "AccountSetup";

    public static String clientAccessRole= "ClientAccess";

    public static String medicalHistoryWriteAccess= "MedicalHistoryWrite";

    public static String medicalApptReadAccess= "MedicalApptRead";

    public static String documentWriteAccess= "DocumentWrite";

    public static String diagnosisWriteAccess= "DiagnosisWrite";

    public static String defaultAccess= "DefaultAccess";
    public static String patientInfoReadAccess= "PatientInfoRead";

    public static String versionId = "";

    public static String clientSecret = "CLIENT_SECRET_PLACEHOLDER";

    public static String spareStringFive = "";

    public static int spareIntOne = 0;

    public static int labTestSearchType = 2;

    public static int spareIntThree = 1;

    public static int spareIntFour = 3;

    public static int medicationSearchType = 4;

    public static int problemSearchType = 5;

    /**
     * This is the only final int here, so it is a compile-time constant that can serve as a switch
     * case label; the other search types cannot.
     */
    public static final int allergySearchType = 6;

    public static int radiologySearchType = 7;

    public static int labOrderTestSearchType = 8;

    public static String authoriseAction = "authorise";

    /**
     * Each span builds on the one above, so their order matters: moved above millisPerSecond,
     * millisPerMinute would read 0 during class initialisation. The values are 60,000, 3,600,000
     * and 86,400,000. As int, multiples of millisPerDay overflow past 24 days, because 25 days is
     * 2,160,000,000, which is above 2,147,483,647; widen to long before multiplying.
     */
    public static int millisPerSecond = 1000;
    public static int millisPerMinute = 60 * millisPerSecond;
    public static int millisPerHour = 60 * millisPerMinute;
    public static int millisPerDay = 24 * millisPerHour;
    public static String addMemberAction = "ADD_MEMBER";
    public static String importRequestAction = "IMP_REQ";
    public static String emUpdateAction = "EM_UP";
    public static String cpUpdateAction = "CP_UP";
    public static String yesValue = "YES";
    public static String noValue = "NO";
    public static String noDataValue = "NO_DATA";
    public static String primaryValue = "PRIM";

    public static String maritalMarried = "Married";
    public static String maritalSingle = "Single";
    public static String importDataAction = "IMPORT_DATA";
    /**
     * Holds the same 100 as defaultPageSize but is a separate field. maxSearchResults copies this
     * one.
     */
    public static int defaultLimit = 100;

    public static int genericIntSetting = 0;
    public static long genericLongSetting = 0L;

    public static String defaultFontName = "";

    public static String accountCode = "";

    public static String enterpriseCode = "";

    public static String accountCareTypeCode = "";

    /**
     * The same text that the CareTeamList fetch sends as its client field.
     */
    public static String appClientName = "apa";
    public static String enableEvisitFlag = "ENABLE_EVISIT";
    public static String enableFlurryFlag = "ENABLE_FLURRY";

    public static int defaultPageSize = 100;

    public static int spareIntAi = 0;

    public static int spareIntAj = 2;

    public static int spareIntAk = 3;

    public static int spareIntAl = 4;

    public static int spareIntAm = 5;

    public static int spareIntAn = 6;

    public static int spareIntAo = 7;

    public static int spareIntAp = 8;

    public static int spareIntAq = 9;

    public static int spareIntAr = 10;

    public static int spareIntAs = 11;

    public static int spareIntAt = 0;

    public static int spareIntAu = 1;

    public static int spareIntAv = 12;

    public static int spareIntAw = 13;

    public static int spareIntAx = 14;

    public static int spareIntAy = 15;

    public static int spareIntAz = 16;

    public static int spareIntAA = 17;

    public static int requestCodeOne = 100;

    public static int requestCodeTwo = 101;

    public static int requestCodeThree = 102;

    /**
     * Both are long values: 30,000 ms is 30 seconds, and oneSecondMillis repeats millisPerSecond
     * as a long.
     */
    public static long timeoutMillis = 30000L;
    public static long oneSecondMillis = 1000L;

    public static String gphrRoleCode = "GPHR";

    public static String phbRoleCode = "PHB";

    public static String sfmRoleCode = "SFM";

    public static String prRoleCode = "PR";

    public static String csRoleCode = "CS";

    public static String spareStringOne = "";

    public static String spareStringTwo = "";

    public static String spareStringThree = "";


    public static String telecomEquipmentTypeKey = "TelecommunicationEquipmentType";

    public static String genderKey = "Gender";
    public static String bloodGroupKey = "Bloodgroup";

    public static String maritalStatusKey = "MaritalStatus";

    public static String telecomEquipmentTypeLookup = "TelecommunicationEquipmentType";

    public static String telecomUseCodeKey = "TelecommunicationUseCode";

    public static String addressTypeKey = "AddressType";
    public static String relationKey = "Relation";
    public static String maleValue = "Male";
    public static String femaleValue = "Female";
    public static String visitTypeKey = "VisitType";
    public static String reasonForVisitKey = "ReasonForVisit";

    public static String cityKey = "city";
    public static String stateKey = "state";
    public static String zipcodeKey = "zipcode";
    public static String packageKey = "PT_PCKG";

    public static String medDoseUnitKey = "MedDoseUnit";

    public static String medQuantityUnitKey = "MedQuantityUnit";

    public static String userLocationWorkingHoursKey = "user_location_working_hours";

    public static String userLocationKey = "user_location";

    public static int spareIntBa = 4;

    public static int spareIntBb = 0;

    public static String tokenKey = "TOKEN";
    public static String firstNameKey = "FIRSTNAME";
    public static String lastNameKey = "LASTNAME";
    public static String userIdKey = "USERID";
    public static String personIdKey = "PERSONID";

    public static String displayMessageAction = "com.selsadex.ruby.DISPLAY_MESSAGE";
    public static String actionKey = "Action";
    public static String recognitionIdKey = "RecognitionId";
    public static String sharedByKey = "SharedBy";
    public static String newsDeleteAction = "NEWSDEL";
    public static String newsAddAction = "NEWSADD";
    public static String newsUpdateAction = "NEWSUPT";
    public static String prescriptionType = "PRESCRIPTION";
    public static String summaryType = "SUMMARY";

    public static String addApptAction = "ADD_APPT";
    public static String cancelApptAction = "CAN_APPT";
    public static String rescheduleApptAction = "RES_APPT";

    /**
     * The separator begins with a colon, so a text starting with rubySeparator does not start with
     * rubyPrefix.
     */
    public static String rubyPrefix = "RUBY:";
    public static String rubySeparator = ":RUBY:";

    public static int visitHistoryPageSize = 20;

    public static String actionParamKey = "action";
    public static String updateValue = "update";
    public static String addValue = "add";
    public static String cancelValue = "cancel";

    public static String activeStatus = "Active";
    public static String discontinuedStatus = "Discontinued";


    public static String spareStringBc = "";

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass filled once at class load.
     * The reference is final, but the map and its arrays stay mutable. Entries differ in length:
     * QID maps to four strings and each other code to three, so readers must not assume a fixed
     * size.
     */
    public static final HashMap<String,String[]> dosageFrequencyMap = new HashMap<String,String[]>()
    {{
        put("BID",new String[] {"1","0","1"});
        put("BIDMA",new String[] {"1","1","0"});
        put("BIDAE",new String[] {"0","1","1"});
        put("QID",new String[] {"1","1","1","1"});
        put("TID",new String[] {"1","1","1"});
        put("QAM",new String[] {"1","0","0"});
        put("QHS",new String[] {"0","0","1"});
        put("QAMN",new String[] {"0","1","0"});
    }};

    public static int spareIntBe = 0;

    public static boolean spareFlagBf = false;

    public static boolean spareFlagBg = false;

    public static String spareStringBh = "";

    public static String sendQueryLabel = "Send Query";

    public static String spareStringBj = "";

    // Names used by the screens for values held above.
    public static String defaultAccountCode = "";
    public static int appVariant = 0;
    /**
     * Copied from defaultLimit when the class initialises, so it starts at 100 and does not follow
     * later changes to defaultLimit.
     */
    public static int maxSearchResults = defaultLimit;
    /**
     * The same 10 is held three ways, once as a double and twice as an int, so changing one leaves
     * the others at 10.
     */
    public static double maxProfileCompletionCount = 10;
    public static int MAX_PROFILE_COMPLETION = 10;
    public static int PROFILE_COMPLETION_MAX = 10;
    /**
     * Each of these copies a String reference at class initialisation, so reassigning the source
     * field later leaves the alias on the old value. GENDER_MALE stays "Male" even if maleValue
     * changes.
     */
    public static String EVISIT_ENABLED_FLAG = enableEvisitFlag;
    public static String GENDER_MALE = maleValue;
    public static String GENDER_FEMALE = femaleValue;
    public static String MARITAL_STATUS_MARRIED = maritalMarried;
    public static String MLOV_GENDER = genderKey;
    public static String MLOV_MARITAL_STATUS = maritalStatusKey;
    public static String MLOV_RELATION = relationKey;
    /**
     * Holds "GPHR", the same text as gphrRoleCode.
     */
    public static String IMPORT_HEALTH_DATA_HELP_KEY = gphrRoleCode;
    public static String MOBILE_MISMATCH_MSG_ARG = "the hospital";

    // Push message keys and actions (GCMIntentService) and the screens they open.
    public static String gcmIntentServiceName = "GCMIntentService";
    /**
     * Going by value, these six hold "ADD_APPT", "CAN_APPT", "RES_APPT", "ADD_MEMBER",
     * "IMPORT_DATA" and "SUMMARY", so check the value rather than the name.
     */
    public static String ACTION_UPCOMING_APPOINTMENT = addApptAction;
    public static String ACTION_UPCOMING_REMINDER = cancelApptAction;
    public static String ACTION_UPCOMING_EVENTS = rescheduleApptAction;
    public static String ACTION_MY_FAMILY_NOTIFICATION = addMemberAction;
    public static String ACTION_MEMBER_SYNC = importDataAction;
    public static String ACTION_MEMBER_REFRESH = summaryType;

}
