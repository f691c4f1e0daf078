/*
 * Declares the two operations the controller calls: generating a BIP-39 mnemonic of a chosen word
 * count, and deriving and exporting wallets from a mnemonic. The wallet method declares the
 * checked crypto, I/O and QR encoding exceptions its implementations may throw.
 */
package com.weltavex.ethereumcoldwallet.service;

import com.weltavex.ethereumcoldwallet.dto.EthereumColdWalletDto;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface EthereumColdWalletService {
	void generateEthereumColdWallet(EthereumColdWalletDto ethereumColdWalletDto) throws NoSuchPaddingException, InvalidAlgorithmParameterException,
	NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException, IOException, WriterException;
	String generateMnemonic(int wordCount);

}
