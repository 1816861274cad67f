/*
 * Names the numeric error codes of the I/O layer as interface constants, which are implicitly
 * public, static and final. Implementing or extending the interface makes them usable without
 * qualification, together with those inherited from SqlErrorCodes. Most names only repeat their
 * value, so the number is what identifies the error, and renaming a constant does not change the
 * code raised.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.sql.error.SqlErrorCodes;

/**
 * Error codes used by the I/O layer.
 */
public interface IoErrorCodes extends SqlErrorCodes {

	static final int ERROR_CODE_9024 = 9024;
	static final int ERROR_CODE_9027 = 9027;

	static final int ERROR_CODE_9037 = 9037;
	static final int ERROR_CODE_9038 = 9038;
	static final int ERROR_CODE_9046 = 9046;
	static final int ERROR_CODE_9054 =
		9054;
	static final int ERROR_CODE_9055 =
		9055;
	static final int ERROR_CODE_9073 =
		9073;
	static final int ERROR_CODE_9077 =
		9077;
	static final int ERROR_CODE_9082 =
		9082;

	static final int ERROR_CODE_9083 =
		9083;
	static final int ERROR_CODE_9084 =
		9084;
	static final int ERROR_CODE_9086 = 9086;
	static final int ERROR_CODE_9087 = 9087;
	static final int ERROR_CODE_9088 = 9088;
	static final int ERROR_CODE_9089 = 9089;
	static final int ERROR_CODE_9090 = 9090;
	static final int ERROR_CODE_9091 = 9091;
	static final int ERROR_CODE_9092 = 9092;
	static final int ERROR_CODE_9093 = 9093;
	static final int ERROR_CODE_9094 = 9094;
	static final int ERROR_CODE_9095 = 9095;

	static final int ERROR_CODE_9108 = 9108;
	static final int ERROR_CODE_9109 = 9109;
	static final int ERROR_CODE_9110 = 9110;
	static final int ERROR_CODE_9111 = 9111;
	static final int ERROR_CODE_9112 = 9112;
	static final int ERROR_CODE_9127 = 9127;
	static final int ERROR_CODE_9128 = 9128;
	static final int ERROR_CODE_9130 = 9130;
	static final int ERROR_CODE_9132 = 9132;


	/**
	 * One of the two constants named by meaning rather than by value; the other is
	 * TIMESTAMP_FORMAT_ERROR, which is 9278.
	 */
	static final int METHOD_NOT_SUPPORTED = 9134;


	static final int ERROR_CODE_9140 = 9140;
	static final int ERROR_CODE_9141 = 9141;

	static final int ERROR_CODE_9151 = 9151;

	static final int ERROR_CODE_9178 = 9178;
	static final int ERROR_CODE_9179 = 9179;

	static final int ERROR_CODE_9224 =
		9224;

	static final int ERROR_CODE_9258 = 9258;

	static final int ERROR_CODE_9259 = 9259;
	static final int ERROR_CODE_9260 = 9260;
	static final int ERROR_CODE_9261 = 9261;
	static final int ERROR_CODE_9262 = 9262;
	static final int ERROR_CODE_9263 = 9263;
	static final int ERROR_CODE_9264 = 9264;
	static final int ERROR_CODE_9265 = 9265;
	static final int ERROR_CODE_9266 = 9266;
	static final int ERROR_CODE_9267 = 9267;
	static final int ERROR_CODE_9268 = 9268;
	static final int ERROR_CODE_9269 = 9269;
	/**
	 * ErrorBuilder's two padded-string helpers raise this code, passing the string and an empty
	 * string as arguments.
	 */
	static final int ERROR_CODE_9270 = 9270;
	static final int ERROR_CODE_9271 = 9271;
	static final int ERROR_CODE_9272 = 9272;
	static final int ERROR_CODE_9273 = 9273;
	static final int ERROR_CODE_9274 = 9274;
	static final int ERROR_CODE_9275 = 9275;
	static final int ERROR_CODE_9276 = 9276;

	static final int ERROR_CODE_9277 =
		9277;

	static final int TIMESTAMP_FORMAT_ERROR =
		9278;

	static final int ERROR_CODE_9279 = 9279;
	static final int ERROR_CODE_9280 = 9280;
	static final int ERROR_CODE_9281 =
		9281;

	static final int ERROR_CODE_9282 = 9282;


	/**
	 * ErrorBuilder's codeError, stringError and unknownStringError raise these three codes, each
	 * with one argument.
	 */
	static final int ERROR_CODE_9501 = 9501;
	static final int ERROR_CODE_9502 = 9502;
	static final int ERROR_CODE_9503 = 9503;


	static final int ERROR_CODE_9505 = 9505;
	static final int ERROR_CODE_9506 = 9506;

	static final int ERROR_CODE_9507 = 9507;
	static final int ERROR_CODE_9508 = 9508;

	/**
	 * 9509, 9510 and 9511 come from ErrorBuilder's indexError, messageError and namedError.
	 * messageError goes through the inherited createStringError instead of PhoenixErrors.
	 */
	static final int ERROR_CODE_9509 = 9509;
	static final int ERROR_CODE_9510 = 9510;
	static final int ERROR_CODE_9511 = 9511;

	static final int ERROR_CODE_9512 =
		9512;

	/**
	 * ErrorBuilder.exceptionError raises 9513 with only the exception message, and stringIntError
	 * raises 9514 with one string and two ints.
	 */
	static final int ERROR_CODE_9513 = 9513;

	static final int ERROR_CODE_9514 =
		9514;


	static final int ERROR_CODE_9515 =
		9515;

	static final int ERROR_CODE_9516 =
		9516;

	/**
	 * ErrorBuilder.xmlStreamError raises 9517 and keeps the XMLStreamException attached as the
	 * cause.
	 */
	static final int ERROR_CODE_9517 = 9517;


	/**
	 * ErrorBuilder.pairError raises 9518 with two ints.
	 */
	static final int ERROR_CODE_9518 = 9518;

	static final int ERROR_CODE_9519 = 9519;

	static final int ERROR_CODE_9520 =
		9520;


	static final int ERROR_CODE_9521 =
		9521;


	static final int ERROR_CODE_9522 = 9522;

	/**
	 * Codes 9523 through 9527 map to conflictError, duplicateError, rangeError, objectError and
	 * objectPairError; rangeError passes a label with its min and max.
	 */
	static final int ERROR_CODE_9523 = 9523;

	static final int ERROR_CODE_9524 = 9524;

	static final int ERROR_CODE_9525 = 9525;

	static final int ERROR_CODE_9526 =
		9526;


	static final int ERROR_CODE_9527 = 9527;

	static final int ERROR_CODE_9528 =
		9528;


	static final int ERROR_CODE_9529 = 9529;

	static final int ERROR_CODE_9530 =
		9530;


	static final int ERROR_CODE_9531 =
		9531;
	/**
	 * positionError raises 9532 and offsetError raises 9534, each with one int.
	 */
	static final int ERROR_CODE_9532 = 9532;

	static final int ERROR_CODE_9533 =
		9533;


	static final int ERROR_CODE_9534 = 9534;

	static final int ERROR_CODE_9535 =
		9535;


	/**
	 * labelError raises 9536, and the static mismatchError raises 9537 with the call and reg
	 * strings.
	 */
	static final int ERROR_CODE_9536 = 9536;

	static final int ERROR_CODE_9537 = 9537;

	static final int ERROR_CODE_9538 =
		9538;


	static final int ERROR_CODE_9539 =
		9539;


	/**
	 * valueError and the static nullValueError raise 9540 and 9541, each with one string.
	 */
	static final int ERROR_CODE_9540 = 9540;

	static final int ERROR_CODE_9541 = 9541;

	static final int ERROR_CODE_9542 = 9542;

	static final int ERROR_CODE_9543 =
		9543;


	static final int ERROR_CODE_9544 = 9544;

	/**
	 * numericError raises 9545 with a length and a scale.
	 */
	static final int ERROR_CODE_9545 =
		9545;

	static final int ERROR_CODE_9546 =
		9546;


	static final int ERROR_CODE_9547 = 9547;

	static final int ERROR_CODE_9548 =
		9548;


	static final int ERROR_CODE_9549 =
		9549;


	static final int ERROR_CODE_9550 = 9550;

	/**
	 * 9551 comes from twoStringError, 9552 from the static genericError through the inherited
	 * createSimpleError with no arguments, and 9554 from mixedError.
	 */
	static final int ERROR_CODE_9551 = 9551;

	static final int ERROR_CODE_9552 = 9552;

	static final int ERROR_CODE_9553 =
		9553;


	static final int ERROR_CODE_9554 = 9554;

	static final int ERROR_CODE_9555 =
		9555;
	static final int ERROR_CODE_9556 =
		9556;


	static final int ERROR_CODE_9557 = 9557;

	static final int ERROR_CODE_9558 =
		9558;


	static final int ERROR_CODE_9559 =
		9559;


	static final int ERROR_CODE_9560 = 9560;

	static final int ERROR_CODE_9561 = 9561;

	static final int ERROR_CODE_9562 = 9562;

	static final int ERROR_CODE_9563 =
		9563;


	static final int ERROR_CODE_9564 =
		9564;


	/**
	 * The remaining codes lie outside the 9024 to 9564 range used above.
	 */
	static final int ERROR_CODE_9600 = 9600;

	static final int ERROR_CODE_5581 = 5581;

	static final int ERROR_CODE_5592 = 5592;

	static final int ERROR_CODE_5599 = 5599;

	static final int ERROR_CODE_5564 = 5564;

	static final int ERROR_CODE_6620 = 6620;

	static final int ERROR_CODE_423 = 423;
}
