package jcf;

import java.io.Serializable;

/**
 * This class is used to specify the final key values, These key value will be
 * used as "Constants" for this application
 * 
 */
public final class Constants implements Serializable {
    // -- Global final variables
    // This key is used to get/set the system messages
    public static final String BUNDLE_KEY = "ApplicationResources";

    /**
     * Each value is the lookup name, so changing the string, not the field name, changes what is
     * looked up.
     */
    public static final String ENC_ALGORITHM = "algorithm";
    public static final String ENCRYPT_PASSWORD = "encryptPassword";
    /**
     * Read once when the class loads, from the running JVM's system properties; later changes to
     * those properties are not seen.
     */
    public static final String FILE_SEP = System.getProperty("file.separator");
    /**
     * Ends with FILE_SEP, so a file name can be appended directly.
     */
    public static final String USER_HOME = System.getProperty("user.home") + FILE_SEP;
    public static final String CONFIG = "appConfig";
    public static final String PREFERRED_LOCALE_KEY = "org.apache.struts2.action.LOCALE";
    public static final String ADMIN_ROLE = "admin";
    public static final String USER_ROLE = "user";
    public static final String USER_ROLES = "userRoles";
    public static final String AVAILABLE_ROLES = "availableRoles";
    public static final String CSS_THEME = "csstheme";

    /** Prefix for a temporary deleted attachment in a request. */
    public static final String TEMPORARY_DELETED_ATTACHMENT = "TEMP_DELETED";

    /** Prefix for a temporary added attachment in a request. */
    public static final String TEMPORARY_ATTACHMENT = "TEMP_UPLOADED";

    /** Prefix for a permanent attachment in a request. */
    public static final String PERMANENT_ATTACHMENT = "PERM_UPLOADED";

    /** Prefix for a permanent deleted attachment in a request. */
    public static final String PERMANENT_DELETED_ATTACHMENT = "PERM_DELETED";

    public static final String EXCEPTION_KEY = "com.daewoobrenic.jcf.EXCEPTION";

    /** The <code>context.config.locations</code> parameter name. */
    public static final String CONTEXT_CONFIG_LOCATIONS = "context.config.locations";

    /** This is the bean name for jcf attachment manager */
    public static final String ATTACHMENT_MANAGER = "attachmentManager";

    /** This is the bean name for system velocity engine */
    public static final String VELOCITY_ENGINE = "velocityEngine";

    /** Charset conversion properties name. */
    public static final String CHARSET_CONVERSION_HANDLER = "charsetConvertor";
    /**
     * Named values for the charset conversion check, so call sites read as enabled or disabled
     * rather than a bare true or false.
     */
    public static final boolean CHARSET_CONVERSION_CHECK_ENABLED = true;
    public static final boolean CHARSET_CONVERSION_CHECK_DISABLED = false;

    /** Mailer bean name. */
    public static final String MAILER = "mailer";

    /** Paging handler bean name. */
    public static final String PAGING_HANDLER = "pagingHandler";

    /** Intermediate paging index. */
    public static final String PAGE = "page";

    /** Common Code bean name. */
    public static final String CODE_SERVICE = "codeService";

    /** LabelValue DAO bean name. */
    public static final String LABEL_VALUE_DAO = "labelValueDAO";

    /** Sorting handler bean name. */
    public static final String SORT_HANDLER = "sortHandler";

    /** Sorting key property name for the view. */
    public static final String SORT_KEY = "sortKey";

    /** Sorting order property name for the view. */
    public static final String SORT_ORDER = "sortOrder";

    /** Current Action */
    public static final String CURRENT_ACTION = "CURRENT_ACTION";

    /** Login fail message key. */
    public static final String LOGIN_FAILED_ERROR_MESSAGE = "LOGIN_FAILED_ERROR_MESSAGE";

    /** Navigation history key */
    public static final String NAVIGATION_HISTORY_KEY = "from";

    /**
     * Keys share one namespace of plain strings; two constants with the same value would look up
     * the same entry.
     */
    public static final String DAO_KEY = "DAOImplementation";
    public static final String MESSAGES_KEY = "pollsMessageResources";

    public static final String CONFIG_KEY = "configuration";

    // LifeCycle completion status keys
    public static final String FAILURE_KEY = "failure";

    public static final String SUCCESS_KEY = "success";

    public static final String CANCEL_KEY = "cancel";

    /**
     * Authentication and authorization outcomes have their own keys, separate from failure, so a
     * caller can tell which check ended the step.
     */
    public static final String AUTHENTICATION_KEY = "authentication";

    public static final String AUTHORIZATION_KEY = "authorization";

    public static final String SUBMIT_KEY = "submit";

}
