package dratalix.phoenix6_00_1096.sql.lib;

import java.util.LinkedList;

import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * The recent errors of an adapter, oldest first.
 */
public class ErrorQueue extends LinkedList<ConversionException> {

    private static final long serialVersionUID = 1L;
}
