package syrenix.studio.game.sdk;

/**
 * Created and printed by the result reports; it carries nothing.
 */
public class BaseProtocol
{
}
