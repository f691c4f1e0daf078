/*
 * Binds the four eth.cold.wallet.setup properties at startup: a wallet count, a password, the CSV
 * output path and the QR image output path. A missing property stops the context from starting.
 */
package com.weltavex.ethereumcoldwallet.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Getter
@Configuration
public class EthereumColdWalletEnvironmentConfiguration {
	
	@Value("${eth.cold.wallet.setup.count}")
	private int ethColdWalletSetupCount;
	
	@Value("${eth.cold.wallet.setup.password}")
	private String ethColdWalletSetupPassword;
	
	@Value("${eth.cold.wallet.setup.keystore.path}")
	private String ethColdWalletSetupKeystorePath;
	
	@Value("${eth.cold.wallet.setup.qr.code.path}")
	private String ethColdWalletSetupQRCodePath;
}
