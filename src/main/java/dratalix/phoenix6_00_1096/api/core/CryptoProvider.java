package dratalix.phoenix6_00_1096.api.core;

import java.io.IOException;

/**
 * Decryption of encrypted driver resources. This build carries no key, so nothing can be
 * decrypted.
 */
public final class CryptoProvider {

    private static final CryptoProvider INSTANCE = new CryptoProvider();

    private CryptoProvider() {
    }

    public static CryptoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IOException always: no key is available
     */
    public String decrypt(String encrypted) throws IOException {
        throw new IOException("No key is available to decrypt the resource");
    }
}
