/*
 * Lists the authentication kinds, each overriding toString with its own display label.
 */
package dratalix.phoenix6_00_1096.api.auth;

public enum AuthType {

	None {
		@Override
		public String toString() {
			return "None";
		}
	},
	Basic {
		@Override
		public String toString() {
			return "Basic";
		}
	},
	/**
	 * Its label is "Param", not the constant name, so valueOf on the label would not find this
	 * constant.
	 */
	Parameter {
		@Override
		public String toString() {
			return "Param";
		}
	},
	Header {
		@Override
		public String toString() {
			return "Header";
		}
	},
	Digest {
		@Override
		public String toString() {
			return "Digest";
		}
	},
	Trusted {
		@Override
		public String toString() {
			return "Trusted";
		}
	},
	/**
	 * The OAuth labels use an underscore and a version, such as "OAuth_1.0", so they differ from
	 * the constant names.
	 */
	OAuth1 {
		@Override
		public String toString() {
			return "OAuth_1.0";
		}
	},
	OAuth2 {
		@Override
		public String toString() {
			return "OAuth_2.0";
		}
	},
	LDAP {
		@Override
		public String toString() {
			return "LDAP";
		}
	},
	Cookie {
		@Override
		public String toString() {
			return "Cookie";
		}
	},
	Kerberos {
		@Override
		public String toString() {
			return "Kerberos";
		}
	},
	Custom {
		@Override
		public String toString() {
			return "Custom";
		}
	},
	UserDefined {
		@Override
		public String toString() {
			return "UserDefined";
		}
	};

}
