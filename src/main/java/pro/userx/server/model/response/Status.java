/*
 * Outcome of a server answer, held as BaseApiResponse's status.
 */
package pro.userx.server.model.response;

public enum Status {
    OK, ERR
}
