package pro.userx.server.model.request;

/**
 * Services whose user id the app can link to the session.
 */
public enum ThirdPartyId {
    APPSFLYER
}
