/*
 * Result codes as string constants, grouped loosely by area: storage, account binding and
 * verification, file and folder operations, licenses, keys and cards, groups and links, privileges
 * and users. The class holds only constants and no methods. Several constants share one value, so
 * a value cannot be mapped back to a single name.
 */
package cn.norvavio.yunkit;

/**
 * Silences the IDE's spelling inspection for the names and values in this class.
 */
@SuppressWarnings("SpellCheckingInspection")
public class ResultStatus {

    /**
     * Values are exact, case-sensitive strings whose leading letter varies, uppercase here and
     * lowercase in "notExist", so each must be kept as written.
     */
    public static final String INSERT_PRIMAKRY_KEY_CONFLICT = "InsertPrimaryKeyConflict";

    // 存储服务错误码
    public static final String ERR_STORAGE_COMMIT_ERROR = "ERR_STORAGE_COMMIT_ERROR";

    /**
     * The only value here that holds a space, written as lowercase plain words rather than a
     * camel-cased token.
     */
    public static final String USER_PRIVILEGE_NOT_RECORD = "no record";
    public static final String VIP_NOT_FOUND = "VIPNotFound";
    public static final String COUNT_OUT_OF_RANGE = "CountOutOfRange";
    public static final String FILE_NOT_UPLOADED = "fileNotUploaded";

    /**
     * A generic code, distinct from the more specific "fileNotExists" and "groupMemberNotExist".
     */
    public static final String NOT_EXIST = "notExist";
    public static final String INVALID_CALLBACK = "InvalidCallback";

    /**
     * 绑定手机号 or 邮箱
     */
    public static final String INVALID_EMAIL = "InvalidEmail"; // 无效邮箱
    public static final String EMAIL_ALREADY_EXISTS = "EmailAlreadyExists"; // 邮箱已存在
    public static final String PHONE_NUMBER_ALREADY_EXISTS = "PhoneNumberAlreadyExists"; // 手机号已存在


    //文件操作错误
    public static final String NOT_FOLDER_TYPE = "NotFolderType";
    /**
     * All lowercase, so under exact comparison it differs from a camel-cased "emptyFile".
     */
    public static final String EMPTY_FILE = "emptyfile";
    public static final String FILE_NOT_EXISTS = "fileNotExists";
    public static final String FILE_OUT_OF_LIMIT = "fileOutOfLimit";
    //movechild limit
    public static final String MOVE_CHILDREN_LIMIT = "moveChildrenLimit";
    /**
     * The license codes (not enough, expired, not found and already held) each have their own
     * value.
     */
    public static final String LICENSE_NOT_ENOUGH = "LicenseNotEnough";
    public static final String LICENSE_EXPIRED = "LicenseExpired";
    public static final String LICENSE_NOT_FOUND = "LicenseNotFound";
    public static final String USER_HAD_LICENSE = "UserHadLicense";
    public static final String SECOND_VERIFY_FAIL = "SecondVerifyFail";
    public static final String SMS_LIMIT_REACHED = "SMSLimitReached";
    public static final String INVALID_SMCODE = "InvalidSMSCode";
    public static final String INVAILID_ACCOUNT = "InvalidAccount";
    public static final String USER_ALREADY_ESISTS = "UserAlreadyExists";
    public static final String COMPANY_NOT_EXIST = "CompanyNotExists";
    /**
     * Same value as CARD_NOT_EXISTS at the end of the class, so the two constants are
     * interchangeable.
     */
    public static final String VIP_CARD_NOT_EXISTS = "CardNotExists";

    public static final String STORE_ID_REQUEST = "storeIdRequest";
    public static final String UNKNOWN_ERROR = "UnknownError";
    public static final String ROAMING_SWITCH_OFF = "roamingSwitchOff";
    public static final String NO_AVAILABLE_SPACE = "noAvailableSpace";
    /**
     * The key codes here use the "CDKey" prefix, except cardNotFound, which its inline comment
     * also treats as an invalid key.
     */
    public static final String CD_KEY_EXPIED = "CDKeyExpired"; // 密钥过期
    public static final String CD_KEY_NOT_FOUND = "CDKeyNotFound"; // 密钥不存在
    /**
     * Lowercase "cardNotFound" is a different code from "CardNotExists" and "CDKeyNotFound".
     */
    public static final String CARD_NOT_FOUND = "cardNotFound"; // 密钥无效
    public static final String INVALID_CD_KEY = "InvalidCDKey"; //无效的密钥
    public static final String DATE_SKEWED = "DateSkewed"; // 时间偏差
    public static final String INVALID_ACCESSID = "InvalidAccessId"; // 无效的accessId


    public static final String INVALID_ROLE = "InvalidRole";
    public static final String CREATOR_QUIT = "creatorQuitLimit";


    //SpecialCharacter
    public static final String SPECIAL_CHARACTER = "specialCharacter";
    public static final String NOT_FILE_TYPE = "notFileType";
    public static final String CREATE_HISTORY_FAIL = "createHistoryFail";
    public static final String INVALID_BINDING_CODE = "InvalidBindingCode";
    /**
     * 手机号无效
     */
    public static final String INVALID_PHONE = "InvalidPhone";

    /**
     * Shares its value with NAME_CONFLICT further down, so both match the same code.
     */
    public static final String FILE_NAME_CONFLICT = "fileNameConflict";
    public static final String NAME_EXIST = "nameExist";
    public static final String NAME_REPEAT = "nameRepeat";
    public static final String NAME_LENGTH_EXCEED = "nameLengthExceed";
    public static final String ILLEGAL_NAME = "illegalName";

    /**
     * INVALID_ARGUMENT and the bare INVALID differ in case and length, so they never equal each
     * other.
     */
    public static final String INVALID_ARGUMENT = "InvalidArgument";
    public static final String INVALID = "invalid";
    public static final String INVALID_FILTER = "invalidFilter";
    public static final String NOT_PREVIEW = "notPreview";
    public static final String CONVERTING = "converting";

    /**
     * EXIST and FILE_EXIST are separate codes, and neither equals "nameExist".
     */
    public static final String EXIST = "exist";
    public static final String FILE_EXIST = "fileExist";
    public static final String FILE_NAME_INVALID = "fileNameInvalid";
    public static final String ILLEGAL_FILE = "illegalFile";

    public static final String INVALID_FIND_PWD_CODE = "InvalidFindPwdCode";
    public static final String INVALID_SIGNUP_CODE = "InvalidSignupCode";
    public static final String WRONG_PASSWORD = "wrongPassword";
    /**
     * Generic failure codes, distinct from each other and from "UnknownError".
     */
    public static final String ERROR = "error";
    public static final String FAIL = "fail";
    public static final String INVALID_CAPTCHA = "InvalidCaptcha";

    public static final String CHECODE_ERROR = "checodeError";
    /**
     * The success code is lowercase, so "OK" would not equal it.
     */
    public static final String OK = "ok";

    public static final String ADD_WEALTH_FAIL = "AddWealthFail";
    /**
     * Differs from WEALTH_NOT_ENOUGH further down, whose value puts the same words in the other
     * order.
     */
    public static final String NOT_ENOUGH_WEALTH = "NotEnoughWealth";
    /**
     * 账号异常
     */
    public static final String USER_NOTEXIST = "UserNotExist";
    /**
     * 权限异常
     */
    public static final String INVALID_PRIVILEGE = "InvalidPrivilege";

    /**
     * Same value as FILESIZE_LIMIT further down.
     */
    public static final String FILE_SIZE_LIMIT = "fileSizeLimit";

    /**
     * 文件or目录不存在
     */
    public static final String FILE_OR_FOLDER_NOT_EXIST = "fileOrFolderNotExist";
    public static final String FORBIDDEN = "forbidden";
    public static final String CONTENT_EMPTY = "contentEmpty";
    public static final String FREEGROUP_LIMIT = "freeGroupLimit";
    public static final String CREATOR_DEL_GROUP_LIMIT = "creatorDelGroupLimit";
    public static final String CREATE_GROUP_FAIL = "createGroupFail";
    public static final String NOT_GROUP_MEMBER = "NotGroupMember";
    public static final String DELETED = "deleted";
    /**
     * Pairs with GROUPNAME_LENGTH_MIN, whose value ends in TooShort instead of TooLong.
     */
    public static final String GROUPNAME_LENGTH_MAX = "groupLengthTooLong";
    public static final String GROUP_TYPE_ERROR = "GroupTypeError";
    public static final String CHANGE_HEAD_PIC_FAIL = "changeHeadPicFail";

    public static final String MAX_FILE_NUM_LIMIT = "maxFileNumLimit";
    public static final String MAX_CLOUD_FILE_NUM_LIMIT = "maxCloudFileNumLimit";

    /**
     * Same value as GROUP_NOT_EXISTS further down.
     */
    public static final String GROUP_NOT_EXIST = "GroupNotExist";
    public static final String FOLDER_TYPE_ERROR = "folderTypeError";
    /**
     * The value ends in "Exist" though the name ends in EXISTS, and the value is what counts.
     */
    public static final String PARENT_NOT_EXISTS = "parentNotExist";
    public static final String PARENT_NOT_FOLDER = "parentNotFolder";
    public static final String INVALID_SIGNATURE = "InvalidSignature";

    public static final String NEGATIVE_ARGUMENT = "negativeArgument";
    public static final String ARGUMENT_NOT_NUMBER = "argumentNotNumber";
    /**
     * A separate code from NO_AVAILABLE_SPACE, so although both concern space their values differ.
     */
    public static final String SPACE_NOT_ENOUGH = "SpaceNotEnough";
    public static final String LACK_OF_ARGUMENT = "lackOfArgument";
    public static final String GROUP_MEMBER_EXIST = "GroupMemberExist";
    public static final String GROUP_MEMBER_LIMIT = "GroupMemberLimit";
    public static final String LIGHT_LINK_EXIST = "lightLinkExist";
    public static final String GROUP_MEMBER_NOT_EXIST = "groupMemberNotExist";
    public static final String LIGHT_LINK_NOT_EXIST = "lightLinkNotExist";
    public static final String INVALID_NICKNAME = "InvalidNickname";
    public static final String NOT_ALLOW_TYPE = "notAllowType";
    public static final String NOT_ALLOW_CARD_TYPE = "notAllowCardType";
    /**
     * Separate from NEGATIVE_ARGUMENT, and the two values do not overlap.
     */
    public static final String NEGATIVE_NUMBER = "negativeNumber";

    /**
     * 需要二次验证
     */
    public static final String HAVE_NOT_VERIFY = "HaveNotVerify";

    public static final String USER_CREATEFAIL = "UserCreateFail";
    public static final String USER_SUSPEND = "UserSuspend";
    /**
     * The value ends in lowercase "id", unlike the "Id" in INVALID_ACCESSID.
     */
    public static final String INVALID_USER_ID = "InvalidUserid";
    public static final String USER_IS_DELETED = "UserIsDeleted";

    public static final String WEALTH_NOT_ENOUGH = "WealthNotEnough";

    /**
     * 文件备注信息不存在
     */
    public static final String NOTE_NOT_EXISTS = "noteNotExists";
    /**
     * Separate from the note code above, since a remark and a note are distinct values.
     */
    public static final String REMARK_NOT_EXISTS = "remarkNotExists";
    public static final String TRY_LATE = "tryLate";
    public static final String ROLE_NOT_IN_GROUP = "RoleNotInGroup";
    public static final String LIGHTLINK_CHKCODE_WRONG = "lightlinkChkcodeWrong";
    /**
     * Differs from LIGHTLINK_CHKCODE_WRONG only in its last word.
     */
    public static final String LIGHT_LINK_CHKCODE_UPDATED = "lightlinkChkcodeUpdated";


    public static final String HAVE_KEYWORDS = "haveKeywords";
    public static final String GROUPNAME_KEYWORDS = "groupHaveKeyWords";
    public static final String GROUPNAME_LENGTH_MIN = "groupLengthTooShort";

    public static final String PRIVILEGE_TIMES_ENOUGH = "PrivilegeTimesEnough";
    public static final String PRIVILEGE_NOT_DEFINED = "PrivilegeNotDefined";
    public static final String USER_NOT_LOGIN = "userNotLogin";
    public static final String USER_UNPAID = "userUnpaid";
    /**
     * Duplicate of the value of FILE_SIZE_LIMIT.
     */
    public static final String FILESIZE_LIMIT = "fileSizeLimit";
    public static final String GROUP_DENY = "groupDeny";

    public static final String USER_IS_LIMITED = "UserIsLimited";
    /**
     * The value is singular "Exist", unlike the name.
     */
    public static final String PRIVILEGE_NOT_EXISTS = "PrivilegeNotExist";
    public static final String INVALID_RAND_CODE = "InvalidRandCode";

    public static final String VIP_RECORD_NOT_EXIST= "VipRecordNotExist";
    /**
     * Duplicate of the value of GROUP_NOT_EXIST.
     */
    public static final String GROUP_NOT_EXISTS = "GroupNotExist";
    public static final String COMPANY_SPACE_NOT_EXIST = "CompanySpaceNotExist";
    public static final String FILE_NAME_EMPTY = "fileNameEmpty";
    public static final String FILE_NAME_TOO_LONG = "fileNameTooLong";
    /**
     * Differs from NAME_NOT_CHANGED only by the file prefix.
     */
    public static final String FILE_NAME_NOT_CHANGED = "fileNameNotChanged";
    public static final String NAME_NOT_CHANGED = "nameNotChanged";
    public static final String SDK_TOO_OLD = "sdkTooOld";
    public static final String API_ACCESS_DENIED = "ApiAccessDenied";
    public static final String NOT_LIGHTLINK_MEMBER = "notLightlinkMember";
    public static final String INVALID_INVITE_CODE = "InvalidInviteCode";

    /**
     * Any comparison must use this spelling exactly, including its final letters.
     */
    public static final String API_RATE_LIMIT = "apiRateLimitExceede";
    public static final String API_VERSION_ERROR = "ApiVersionError";

    public static final String INVALID_USER_TYPE = "InvalidUserType";
    public static final String OUTLINK_COUNT_LIMIT = "outLinkCountLimit";//个人外链已达上限
    /**
     * Same value as FILE_NAME_CONFLICT.
     */
    public static final String NAME_CONFLICT = "fileNameConflict";//文件名称已存在

    /**
     * User status codes, where USER_ALEAD_ACTIVE and USER_NOT_ACTIVE have opposite values.
     */
    public static final String INVALID_USER_STATUS = "InvalidUserStatus";
    public static final String USER_ALEAD_ACTIVE = "UserAlreadyActive";
    public static final String USER_NOT_ACTIVE = "UserNotActive";

    public static final String PERMISSION_DENIED = "PermissionDenied";
    /**
     * Ends in "Exists", so it is a different code from "UserNotExist" in USER_NOTEXIST.
     */
    public static final String USER_NOT_EXISTS = "UserNotExists";
    public static final String CARD_EXPIRED = "CardExpired";
    public static final String CARD_IS_USED = "CardIsUsed";
    /**
     * Shares its value with VIP_CARD_NOT_EXISTS.
     */
    public static final String CARD_NOT_EXISTS = "CardNotExists";
}
