package unnamed;

/**
 * Posted when the user's login changes; YYCommunicationService tells the SDK to log out.
 */
public class LoginEvent {
}
