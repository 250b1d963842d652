/*
 * Checked exception that carries only a message.
 */
package photo.instadownloader.model;

public class InstaException extends Exception {

    public InstaException ( String message) {
        super( message );
    }
}
