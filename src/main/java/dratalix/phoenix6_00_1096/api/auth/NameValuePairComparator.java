/*
 * Raw comparator that orders NameValuePair objects by name with case-sensitive String.compareTo;
 * any other argument type throws ClassCastException.
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.util.Comparator;

import org.apache.http.NameValuePair;

public class NameValuePairComparator implements Comparator {

	public NameValuePairComparator() {
	}

	public int compareNames(NameValuePair a, NameValuePair b) {
		return a.getName().compareTo(b.getName());
	}

	@Override
	public int compare(Object a, Object b) {
		return compareNames((NameValuePair) a, (NameValuePair) b);
	}
}
