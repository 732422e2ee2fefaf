/*
 * Checked exception whose message is also kept in a public field.
 */
package briroro;

public final class CommandException extends Exception
{
    public String details = "";
    public String message;

    public CommandException(String msg){
        super(msg);
        message = msg;
    }
}
