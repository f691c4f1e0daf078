/*
 * Integration tests that boot the full application under MockMvc and redirect its CSV and QR-code
 * output into a temporary folder. One test checks that the mnemonic endpoint returns valid BIP-39
 * phrases and rejects bad counts. The other posts wallet requests, waits for the output files, and
 * checks the addresses, derivation paths, the decryptable private key and the QR payload.
 */
package com.weltavex.ethereumcoldwallet;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.web3j.crypto.MnemonicUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

@SpringBootTest
@AutoConfigureMockMvc
class EthereumColdWalletTest {

	/**
	 * Set when the class loads, so it already exists when walletPaths hands it to the Spring
	 * context; both tests share it.
	 */
	private static final Path FOLDER = createFolder();

	@Autowired
	private MockMvc mockMvc;

	@DynamicPropertySource
	static void walletPaths(DynamicPropertyRegistry registry) {
		registry.add("eth.cold.wallet.setup.keystore.path", () -> FOLDER.resolve("WalletInfo.csv").toString());
		// The trailing separator lets the QR files such as key_00000.jpg land directly inside the
		// folder.
		registry.add("eth.cold.wallet.setup.qr.code.path", () -> FOLDER + File.separator);
	}

	@Test
	void generateMnemonicAnswersWordsOfTheBip39List() throws Exception {
		String body = mockMvc.perform(get("/api/v0/generateMnemonic/12")).andExpect(status().isOk())
				.andExpect(jsonPath("$.status").value(200)).andExpect(jsonPath("$.success").value(true))
				.andReturn().getResponse().getContentAsString();
		String[] words = new ObjectMapper().readTree(body).get("data").asText().split(" ");
		assertThat(words).hasSize(12);
		assertThat(MnemonicUtils.getWords()).contains(words);
		// contains checks that each word is in the list, and validateMnemonic also checks the
		// checksum.
		assertThat(MnemonicUtils.validateMnemonic(String.join(" ", words))).isTrue();

		// A non-numeric count and 13, which is not a BIP-39 length, both give 400; the second must
		// still return the envelope with success false.
		mockMvc.perform(get("/api/v0/generateMnemonic/abc")).andExpect(status().isBadRequest());
		mockMvc.perform(get("/api/v0/generateMnemonic/13")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	void generateWalletWritesCsvAndQrCodes() throws Exception {
		// The first body repeats one word twelve times and fails the checksum, and the second
		// lacks aesPrivateSecret; both must be rejected.
		for (String badRequest : new String[] {"{\"mnemonic\":\"abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon\",\"aesPrivateSecret\":\"secret\"}",
				"{\"mnemonic\":\"abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about\"}"}) {
			mockMvc.perform(post("/api/v0/generateWallet").contentType(MediaType.APPLICATION_JSON).content(badRequest))
					.andExpect(status().isBadRequest()).andExpect(jsonPath("$.success").value(false));
		}

		// A fixed mnemonic with an empty passphrase makes the derived addresses deterministic, so
		// they can be compared literally.
		String request = "{\"mnemonic\":\"abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about\","
				+ "\"passphrase\":\"\",\"aesPrivateSecret\":\"secret\",\"walletSetupCount\":2}";
		mockMvc.perform(post("/api/v0/generateWallet").contentType(MediaType.APPLICATION_JSON).content(request))
				.andExpect(status().isOk()).andExpect(jsonPath("$.success").value(true));

		Path csv = FOLDER.resolve("WalletInfo.csv");
		File secondQrCode = FOLDER.resolve("key_00001.jpg").toFile();
		// Polls up to 300 times at 100 ms, about 30 seconds, until the header, two rows and the
		// second QR image all exist.
		for (int i = 0; i < 300 && !(Files.exists(csv) && Files.readAllLines(csv).size() == 3 && secondQrCode.exists()); i++) {
			Thread.sleep(100);
		}
		List<String> lines = Files.readAllLines(csv);
		assertThat(lines).hasSize(3);
		assertThat(lines.get(0)).isEqualTo("index,derivationPath,walletAddress,publicKey,encryptedPrivateKey");
		String[] first = lines.get(1).split(",");
		assertThat(first[1]).isEqualTo("m/44'/60'/0'/0/0");
		assertThat(first[2]).isEqualTo("0x9858effd232b4033e47d90003d41ec34ecaeda94");
		// The account index is the last path element, so row 2 is index 1 at m/44'/60'/0'/0/1.
		assertThat(lines.get(2).split(",")).startsWith("1", "m/44'/60'/0'/0/1", "0x6fac4d18c912343bf86fa7049364dd4e424ab9c0");
		// Column 4 is the Base64 salt, IV and ciphertext string, and only the request's secret
		// should recover the first account's key.
		assertThat(decrypt(first[4], "secret")).isEqualTo("1ab1d5cbdf1c880a1b51eacfa0f3d173ec9ecd4690390f52c000d0349159e644");

		// The first QR image must encode the encrypted key exactly as the CSV stores it.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(FOLDER.resolve("key_00000.jpg").toFile()))));
		assertThat(new MultiFormatReader().decode(bitmap).getText()).isEqualTo(first[4]);
	}

	/**
	 * Reverses AES.encryptPrivateKey by splitting 16 salt bytes, 16 IV bytes and the remaining
	 * ciphertext, then rederiving the key with identical PBKDF2 parameters.
	 */
	private static String decrypt(String encrypted, String secret) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(encrypted));
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		buffer.get(salt).get(iv);
		byte[] cipherText = new byte[buffer.remaining()];
		buffer.get(cipherText);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 65536, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
	}

	/**
	 * Wraps the checked IOException because a static field initialiser cannot throw it.
	 */
	private static Path createFolder() {
		try {
			return Files.createTempDirectory("wallet");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
