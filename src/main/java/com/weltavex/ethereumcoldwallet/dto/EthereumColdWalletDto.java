/*
 * Request body for wallet generation: mnemonic, seed passphrase, AES secret and wallet count.
 */
package com.weltavex.ethereumcoldwallet.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EthereumColdWalletDto {
	private String mnemonic;
	private String passphrase;
	private String aesPrivateSecret;
	private int walletSetupCount;
}
