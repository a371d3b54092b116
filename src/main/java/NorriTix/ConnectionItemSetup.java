/*
 * Copies connection settings onto an RSBItem, either from a ConnectionProperties object directly
 * or by first fetching it from an RSBContext. After the shared attributes are applied, the item
 * gets one of two fixed constant pairs, chosen by its IsCDataApp flag. It then gets a series of
 * optional settings where a missing or empty value is replaced by a fixed default; only
 * oauthaccesstoken is left unset when absent.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class ConnectionItemSetup {
    private static final String DEFAULT_PRIMARY;
    private static final String DEFAULT_SECONDARY;
    private static final String APP_PRIMARY;
    private static final String APP_SECONDARY;
    
    public static void setupFromContext(RSBContext context, RSBItem item) throws RSBException {
        // The context object under "connection" must be a ConnectionProperties; any other type
        // fails the cast here.
        ConnectionProperties connection = (ConnectionProperties)context.getObject("connection");
        applyConnectionAttributes(connection, item);
    }
    
    public static void applyConnectionAttributes(ConnectionProperties connection, RSBItem item) throws RSBException {
        AppAttributeUtil.applyAttributes(item, connection);
        
        // IsCDataApp is read as a boolean that defaults to false, and only the true branch also
        // turns on UseCDataCallback.
        if (StringUtils.toBoolean(item.getAttr("IsCDataApp"), false)) {
            item.setAttr("UseCDataCallback", "true");
            ItemHelper.applyAppSettings(connection, item, APP_PRIMARY, APP_SECONDARY, null);
        } else {
            ItemHelper.applyAppSettings(connection, item, DEFAULT_PRIMARY, DEFAULT_SECONDARY, null);
        }
        
        if (!StringUtils.isNullOrEmpty(connection.get("TeamDriveSupport"))) {
            item.setAttr("TeamDriveSupport", connection.get("TeamDriveSupport"));
        } else {
            item.setAttr("TeamDriveSupport", "false");
        }
        
        // Unlike the neighbouring settings the access token has no default, so an item that
        // already carries one keeps it when the connection has none.
        if (!StringUtils.isNullOrEmpty(connection.get("oauthaccesstoken"))) {
            item.setAttr("oauthaccesstoken", connection.get("oauthaccesstoken"));
        }
        
        if (!StringUtils.isNullOrEmpty(connection.get("OfflineTestsTcl"))) {
            item.setAttr("OfflineTestsTcl", connection.get("OfflineTestsTcl"));
        } else {
            item.setAttr("OfflineTestsTcl", "false");
        }
        
        if (!StringUtils.isNullOrEmpty(connection.get("RandomTclServerPort"))) {
            item.setAttr("RandomTclServerPort", connection.get("RandomTclServerPort"));
        } else {
            item.setAttr("RandomTclServerPort", "2000");
        }
        
        if (!StringUtils.isNullOrEmpty(connection.get("MaximumRequestRetries"))) {
            item.setAttr("MaximumRequestRetries", connection.get("MaximumRequestRetries"));
        } else {
            item.setAttr("MaximumRequestRetries", "5");
        }
        
        if (!StringUtils.isNullOrEmpty(connection.get("RetryWaitTime"))) {
            item.setAttr("RetryWaitTime", connection.get("RetryWaitTime"));
        } else {
            item.setAttr("RetryWaitTime", "2");
        }
        
        // skipChildren is copied unconditionally, so an empty or missing value passes through as
        // is rather than being defaulted.
        item.setAttr("skipChildren", connection.get("skipChildren"));
    }
    
    static {
        // These four values are used only in pairs, primary with secondary, as arguments to
        // ItemHelper.applyAppSettings.
        DEFAULT_PRIMARY = "CKFyEjzp4Ic/0TrIXX4+UjElQGX+0JoKoOLGz76sCi//901XUgp3NhxBw52uoBmXSuWj0WWQoOVpQehPVL0MQfm1UVvxvA/R52GdNySE4u4=";
        DEFAULT_SECONDARY = "kcqxgrKS8HemV8Kw7VtLI7fm0txWllyr0X60TB/tH+Q=";
        APP_PRIMARY = "Ojq3DiUl5lF5Z/JpB6H0tM1sq3MsjjmX1jVURCUtL0hbWIppMlXV/aK3zrZ0m59LSuWj0WWQoOVpQehPVL0MQfm1UVvxvA/R52GdNySE4u4=";
        APP_SECONDARY = "HJjbO2iTB9vMQ4BaZNsjZ5ezYI56braN9TMBbC0MBt8=";
    }
}
