/*
 * Turns a mnemonic into a batch of Ethereum accounts and writes them out as QR images and a CSV
 * file. The async wallet method builds a BIP-32 root key from the mnemonic seed and derives one
 * account per index along m/44'/60'/0'/0/i. It AES-encrypts each private key and collects the
 * results in a list. Once the list is complete, it starts two threads that read it in parallel:
 * one writes a QR image per encrypted key, the other writes the CSV. The method returns without
 * waiting for either. Mnemonic generation is separate and synchronous.
 */
package com.weltavex.ethereumcoldwallet.service.impl;

import com.weltavex.ethereumcoldwallet.bean.EthereumColdWalletBean;
import com.weltavex.ethereumcoldwallet.config.EthereumColdWalletEnvironmentConfiguration;
import com.weltavex.ethereumcoldwallet.dto.EthereumColdWalletDto;
import com.weltavex.ethereumcoldwallet.security.AES;
import com.weltavex.ethereumcoldwallet.service.EthereumColdWalletService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.MnemonicUtils;

@Service
public class EthereumColdWalletServiceImpl implements EthereumColdWalletService{
	
	private EthereumColdWalletEnvironmentConfiguration environmentConfiguration;
	private final Logger LOGGER = LoggerFactory.getLogger(getClass());
	
	@Autowired
	public EthereumColdWalletServiceImpl(EthereumColdWalletEnvironmentConfiguration environmentConfiguration) {
		this.environmentConfiguration = environmentConfiguration;
	}

	
	@Override
	@Async
	public void generateEthereumColdWallet(EthereumColdWalletDto ethereumColdWalletDto) throws NoSuchPaddingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, 
			BadPaddingException, InvalidKeyException, InvalidKeySpecException {
		
		// The seed depends on both mnemonic and passphrase, so the same mnemonic with a different
		// passphrase yields an unrelated set of accounts.
		byte[] seed = MnemonicUtils.generateSeed(ethereumColdWalletDto.getMnemonic(), ethereumColdWalletDto.getPassphrase());
		Bip32ECKeyPair bip32ECKeyPair = Bip32ECKeyPair.generateKeyPair(seed);
		List<EthereumColdWalletBean> ethereumColdWalletBeanList = new ArrayList<>();
		
		for (int i = 0; i < ethereumColdWalletDto.getWalletSetupCount(); i++) 
		{
			// m/44'/60'/0'/0/i
			int[] derivationPath = {44 | Bip32ECKeyPair.HARDENED_BIT, 60 | Bip32ECKeyPair.HARDENED_BIT, Bip32ECKeyPair.HARDENED_BIT, 0, i};
			
			// The path array is 44', 60', 0' (HARDENED_BIT alone is index 0 hardened), 0 and i.
			// For i = 3 it derives m/44'/60'/0'/0/3, which matches the string stored in the bean.
			Bip32ECKeyPair derivedKeyPair = Bip32ECKeyPair.deriveKeyPair(bip32ECKeyPair, derivationPath);
			Credentials credentials = Credentials.create(derivedKeyPair);
			ECKeyPair ecKeyPair = credentials.getEcKeyPair();
			// The private key is passed as hex from BigInteger.toString(16) and encrypted with the
			// caller's AES secret. Only this ciphertext goes into the bean.
			String encryptedPrivateKey = AES.encryptPrivateKey(ecKeyPair.getPrivateKey().toString(16),ethereumColdWalletDto.getAesPrivateSecret());
			
			EthereumColdWalletBean ethereumColdWalletBean = EthereumColdWalletBean.builder().index(i).derivationPath("m/44'/60'/0'/0/"+i).walletAddress(credentials.getAddress()).publicKey(ecKeyPair.getPublicKey().toString(16))
				.encryptedPrivateKey(encryptedPrivateKey).build();
			
			ethereumColdWalletBeanList.add(ethereumColdWalletBean); 
		}
		
		// Both threads start only after the loop has filled the list, and nothing writes to it
		// afterwards, so they can read it concurrently. Thread.start makes the finished list
		// visible to each thread.
		Thread qrCodeThread = new Thread(() -> generateQRCodeForEncryptedPrivateKey(ethereumColdWalletBeanList));
		LOGGER.info("Going to generate {} QR code it will take some time",environmentConfiguration.getEthColdWalletSetupCount());
		qrCodeThread.start();

		Thread exportCsvThread = new Thread(() -> writeCsvForWalletsInformation(ethereumColdWalletBeanList));
		LOGGER.info("Going to export wallet info data.");
		exportCsvThread.start(); 
	}
	
	/**
	 * Writes one JPEG per bean in list order, named by position: the bean at i = 7 goes to
	 * key_00007.jpg. The name is appended directly to the configured QR path, so that path needs a
	 * trailing separator to place files inside the directory.
	 */
	private void generateQRCodeForEncryptedPrivateKey(List<EthereumColdWalletBean> ethereumColdWalletBeanList) {

		if(ethereumColdWalletBeanList.isEmpty()) return;

		Map<EncodeHintType, Object> hintMap = new HashMap<>();
		hintMap.put(EncodeHintType.MARGIN, 0); // Margin of white space around QR code
		// Level L is the lowest error correction, which leaves the most symbol capacity for the
		// encrypted key text.
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
		int i = 0;
		for (EthereumColdWalletBean ethereumColdWalletBean : ethereumColdWalletBeanList) {
			try {
				createQRCode(ethereumColdWalletBean.getEncryptedPrivateKey(), environmentConfiguration.getEthColdWalletSetupQRCodePath().concat(String.format("key_%05d.jpg",i)),
						StandardCharsets.UTF_8.toString(), hintMap);
			} catch (WriterException | IOException e) {
				e.printStackTrace();
			}
			// The counter advances outside the try, so file numbers stay aligned with list
			// positions even after an image fails and its error is printed.
			i++;
		}
	}
	
	/**
	 * Encodes the text into a 400 by 400 pixel QR matrix using the given hints, then saves it as a
	 * JPEG at filePath.
	 */
	private void createQRCode(String encryptedPrivateKey, String filePath,String charset, Map hintMap)
			throws WriterException, IOException {
		BitMatrix matrix = new MultiFormatWriter().encode(new String(encryptedPrivateKey.getBytes(charset), charset),
				BarcodeFormat.QR_CODE, 400, 400, hintMap);
		MatrixToImageWriter.writeToFile(matrix, "jpg", new File(filePath));
	
	}
	
	@Override
    public String generateMnemonic(int wordCount){
        if (wordCount < 12 || wordCount > 24 || wordCount % 3 != 0) {
            throw new IllegalArgumentException("Word count must be 12, 15, 18, 21 or 24.");
        }
        // Each word carries 11 bits, and every 3 words hold 32 entropy bits plus 1 checksum bit,
        // so entropy is wordCount*4/3 bytes. For example, 12 words give 16 bytes (128 + 4 = 132 =
        // 12 x 11 bits), and 24 words give 32 bytes.
        byte[] entropy = new byte[wordCount * 4 / 3];
        SecureRandom random = new SecureRandom();
        random.nextBytes(entropy);
        return MnemonicUtils.generateMnemonic(entropy);
    }
	
	/**
	 * Overwrites the CSV at the configured keystore path with a header row, then one row per bean
	 * in list order. Each NotNull processor rejects a null cell. An IOException, including a
	 * failure to open the file, is printed and ends the export; try-with-resources closes the
	 * writer either way.
	 */
	private void writeCsvForWalletsInformation(List<EthereumColdWalletBean> ethereumColdWalletBeanList){
	
	try (ICsvBeanWriter beanWriter = new CsvBeanWriter(new FileWriter(environmentConfiguration.getEthColdWalletSetupKeystorePath()),CsvPreference.STANDARD_PREFERENCE)) {
        // the header elements are used to map the bean values to each column (names must match)
        
		final String[] header = {"index","derivationPath","walletAddress", "publicKey","encryptedPrivateKey"};
        final CellProcessor[] processors = {new NotNull(), new NotNull(),  new NotNull(), new NotNull(), new NotNull()};

        // write the header
        beanWriter.writeHeader(header);
 
        // write the beans data
        for (final EthereumColdWalletBean ethereumColdWalletBean : ethereumColdWalletBeanList) {
                beanWriter.write(ethereumColdWalletBean, header, processors);
        }

}catch(IOException e){
	e.printStackTrace();
}
	}
}
