package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RequestTypeTest {

    @Test
    void ruleLetterPositionIsTheOrdinal() {
        // "*http.<code>^<letters>" keys are built by letter position, rules are found by ordinal
        for (RequestType type : RequestType.values())
            assertEquals(type.ordinal(), RequestType.codes().indexOf(type.name().toLowerCase().charAt(0)));
        assertEquals(RequestType.values().length, RequestType.codes().length());
    }
}
