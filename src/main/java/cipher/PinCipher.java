package cipher;

import com.aa.foundation.lib.AccountException;

import auth.account.ErrorFactory;
import crypto.HexCodec;
import keystore.SecureStore;
import store.CardAuthStore;
import store.CryptogramStore;
import store.OcraStore;
import store.TimeOcraStore;
import store.VisaCvnStore;
import payment.emv.CardAuthenticator;
import payment.emv.CryptogramGenerator;
import payment.emv.OcraOtpGenerator;
import payment.emv.TimeBasedOcraGenerator;
import payment.emv.VisaCvnAuthenticator;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the key material of a key store (PDK_, PDKA, PDKB) with the PIN: each value is sealed
 * with AES-GCM under a key derived from the PIN and the store's salt (PSLT), so a wrong PIN fails
 * with code 35. A store without PSLT holds its key material in the clear. generate opens the key
 * material and runs the algorithm of the store's TYPE: "hotp" (OCRA/HOTP), "totp" (time-based
 * OCRA), "emv" (cryptogram), "cap" (card authenticator modes) or "visa" (Visa CVN profiles).
 */
public class PinCipher {

  /**
   * Only these fields are sealed. Every other field stays in the clear.
   */
  public static final String[] KEY_FIELDS = {"PDK_", "PDKA", "PDKB"};
  /**
   * Its presence marks the store as PIN-protected.
   */
  public static final String SALT = "PSLT";

  public SecureStore store;

  public PinCipher(SecureStore store) {
    this.store = store;
  }

  /**
   * Seals key material that is in the clear; a store that already has a PIN fails with 35.
   */
  public void setPin(byte[] pin) throws AccountException {
    if (store.getValue(SALT) != null) throw ErrorFactory.create(35);
    // open(null) succeeds only on unsealed material. seal then writes the salt.
    seal(open(null), pin);
  }

  public void changePin(byte[] oldPin, byte[] newPin) throws AccountException {
    // A wrong old PIN fails in open before anything is rewritten. Without a salt, oldPin is
    // ignored.
    seal(open(oldPin), newPin);
  }

  /**
   * The OTP of the store's algorithm for these arguments (mode, time, challenge, ...); the
   * algorithm's counters are written back to the store.
   */
  public String generate(byte[] pin, Hashtable argv) throws AccountException {
    Map<String, String> keys = open(pin);
    // Copy, so the algorithms see the key material in the clear without it being written into the
    // store.
    Map<String, String> fields = new HashMap<String, String>(store.fields);
    fields.putAll(keys);
    String type = store.getValue("TYPE");
    String otp;
    if ("hotp".equalsIgnoreCase(type)) {
      otp = new OcraOtpGenerator(new OcraStore(fields)).generateOtp(argv);
    } else if ("totp".equalsIgnoreCase(type)) {
      otp = new TimeBasedOcraGenerator(new TimeOcraStore(fields)).generateOtp(argv);
    } else if ("emv".equalsIgnoreCase(type)) {
      otp = new CryptogramGenerator(new CryptogramStore(fields)).execute(argv);
    } else if ("cap".equalsIgnoreCase(type)) {
      otp = new CardAuthenticator(new CardAuthStore(fields)).execute(argv);
    } else if ("visa".equalsIgnoreCase(type)) {
      otp = new VisaCvnAuthenticator(new VisaCvnStore(fields)).execute(argv);
    } else {
      // A missing or unknown TYPE fails with 37.
      throw ErrorFactory.create(37);
    }
    // Counters the algorithm wrote go back to the store; the key material stays sealed.
    for (Map.Entry<String, String> field : fields.entrySet()) {
      if (!keys.containsKey(field.getKey())) store.put(field.getKey(), field.getValue());
    }
    return otp;
  }

  /**
   * The key material in the clear; with a salt, opened with the PIN (wrong or missing PIN: 35).
   */
  public Map<String, String> open(byte[] pin) throws AccountException {
    Map<String, String> keys = new HashMap<String, String>();
    String salt = store.getValue(SALT);
    try {
      for (String field : KEY_FIELDS) {
        String value = store.getValue(field);
        // Absent key fields are skipped, so a store may hold any subset of them.
        if (value == null) continue;
        if (salt == null) {
          keys.put(field, value);
        } else {
          if (pin == null) throw ErrorFactory.create(35);
          byte[] sealed = HexCodec.decode(value);
          Cipher cipher = cipher(Cipher.DECRYPT_MODE, pin, HexCodec.decode(salt), sealed);
          // A sealed value is the 12-byte nonce followed by ciphertext and tag. Decryption starts
          // after the nonce.
          keys.put(field, new String(cipher.doFinal(sealed, 12, sealed.length - 12), "UTF-8"));
        }
      }
    } catch (AccountException e) {
      throw e;
    } catch (Exception e) {
      // A GCM tag mismatch from a wrong PIN comes back here as 35.
      throw ErrorFactory.wrap(35, e);
    }
    return keys;
  }

  public void seal(Map<String, String> keys, byte[] pin) throws AccountException {
    try {
      SecureRandom random = new SecureRandom();
      // A fresh salt on every seal, so each PIN change derives a new key.
      byte[] salt = new byte[16];
      random.nextBytes(salt);
      for (Map.Entry<String, String> key : keys.entrySet()) {
        // A fresh nonce per field, because GCM must not reuse a nonce under one key.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, pin, salt, iv).doFinal(key.getValue().getBytes("UTF-8"));
        // Nonce then ciphertext and tag. A 10-byte value gives 12 + 10 + 16 = 38 bytes before
        // encoding.
        store.put(key.getKey(), HexCodec.encode(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array()));
      }
      // Written after the fields, which are all sealed under this same salt.
      store.put(SALT, HexCodec.encode(salt));
    } catch (Exception e) {
      throw ErrorFactory.wrap(35, e);
    }
  }

  /**
   * AES-GCM under SHA-256 of salt and PIN, hashed 1000 times; the nonce is the first 12 bytes of
   * iv.
   */
  public static Cipher cipher(int mode, byte[] pin, byte[] salt, byte[] iv) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    digest.update(salt);
    // The first round is SHA-256 of salt then PIN, followed by 1000 more rounds, giving a 32-byte
    // AES-256 key.
    byte[] key = digest.digest(pin);
    for (int i = 0; i < 1000; i++) key = digest.digest(key);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // 128-bit tag. Only iv[0..12) is the nonce, so open can pass the whole sealed value.
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, 0, 12));
    return cipher;
  }
}
