/*
 * Gives a URI string that the activity's help menu item opens with a view intent.
 */
package jp.nortatra.makething;

public interface Help {
    public String getHelpUri();
}
