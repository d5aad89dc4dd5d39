package com.telriren.framework.util.security;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.telriren.framework.util.streams.InputStreamLocator;

/** Encrypt/decrypt with a generated key, and with that key read back from its file. */
public class CryptFactoryTest {

    @Test
    public void roundTripsWithGeneratedKeyAndKeyFile() throws Exception {
        // A generated key is written to created-CryptFactory.key in the working directory.
        File keyFile = new File("created-CryptFactory.key").getAbsoluteFile();
        try {
            CryptFactory generated = new CryptFactory();
            generated.initialize(null);
            String secret = generated.encrypt("Card 4111-1111.x");
            assertTrue(secret.matches("[0-9a-f]+"));
            assertEquals("Card 4111-1111.x", generated.decrypt(secret));

            InputStreamLocator.setConfigurationURL(keyFile.getParentFile().toURI().toString());
            CryptFactory fromFile = new CryptFactory(keyFile.getName());
            assertEquals("Card 4111-1111.x", fromFile.decrypt(secret));

            // decrypt refuses special characters, decryptAnyString keeps them.
            String special = fromFile.encrypt("a=b;<c>");
            assertNull(fromFile.decrypt(special));
            assertEquals("a=b;<c>", fromFile.decryptAnyString(special));
            // Another key cannot read it.
            CryptFactory other = new CryptFactory();
            other.initialize("");
            assertNotEquals("Card 4111-1111.x", other.decrypt(secret));
        } finally {
            InputStreamLocator.setConfigurationURL(null);
            keyFile.delete();
        }
    }

    @Test(expected = Exception.class)
    public void missingKeyFileFails() throws Exception {
        new CryptFactory("no-such.key");
    }
}
