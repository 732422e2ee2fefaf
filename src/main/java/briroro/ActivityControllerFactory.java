package briroro;

/**
 * Makes the controller of one MNetActivity type.
 */
public interface ActivityControllerFactory {

    ActivityCallbacks create();
}
