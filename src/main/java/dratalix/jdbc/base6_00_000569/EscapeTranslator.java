package dratalix.jdbc.base6_00_000569;

/**
 * The escape translator that connections hand out; all of its work is in BaseEscapeTranslator.
 */
public abstract class EscapeTranslator extends BaseEscapeTranslator {

    protected EscapeTranslator(BaseExceptions exceptions) {
        super(exceptions);
    }
}
