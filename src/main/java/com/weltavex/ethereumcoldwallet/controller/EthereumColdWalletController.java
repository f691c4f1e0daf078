/*
 * Exposes two endpoints under api/v0. A GET returns a newly generated BIP-39 mnemonic. A POST
 * checks the mnemonic and AES secret, hands wallet generation to the service, and answers at once
 * with where the QR images and CSV will appear. Every reply is built by
 * ResponseHandler.generateResponse from a status, a success flag, a message and data.
 */
package com.weltavex.ethereumcoldwallet.controller;

import com.weltavex.ethereumcoldwallet.config.EthereumColdWalletEnvironmentConfiguration;
import com.weltavex.ethereumcoldwallet.dto.EthereumColdWalletDto;
import com.weltavex.ethereumcoldwallet.response.ResponseHandler;
import com.weltavex.ethereumcoldwallet.service.EthereumColdWalletService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.web3j.crypto.MnemonicUtils;

@RestController
@RequestMapping(value = "api/v0")
public class EthereumColdWalletController {
	
	private EthereumColdWalletService ethereumColdWalletService;
	private EthereumColdWalletEnvironmentConfiguration ethereumColdWalletEnvironmentConfiguration;
	
	@Autowired
	public EthereumColdWalletController(EthereumColdWalletService ethereumColdWalletService, EthereumColdWalletEnvironmentConfiguration ethereumColdWalletEnvironmentConfiguration) {
		this.ethereumColdWalletService = ethereumColdWalletService;
		this.ethereumColdWalletEnvironmentConfiguration = ethereumColdWalletEnvironmentConfiguration;
	}
	
	/**
	 * Replies 200 with the mnemonic as data. Any word count other than 12, 15, 18, 21 or 24 makes
	 * the service throw IllegalArgumentException, which becomes a 400 carrying that message.
	 */
	@GetMapping(value = "generateMnemonic/{wordCount}")
	public ResponseEntity<?> generateMnemonic(@PathVariable int wordCount){
		
		try {
			return ResponseHandler.generateResponse(HttpStatus.OK, true , null, ethereumColdWalletService.generateMnemonic(wordCount), null);
		} catch (IllegalArgumentException e) {
			return ResponseHandler.generateResponse(HttpStatus.BAD_REQUEST, false , e.getMessage(), null, null);
		}

	}
	
	@PostMapping(value = "generateWallet")
	public ResponseEntity<?> generateEthereumColdWallet(@RequestBody EthereumColdWalletDto ethereumColdWalletDto){
		
		// the service runs in the background, so a bad request is answered here
		if (!MnemonicUtils.validateMnemonic(ethereumColdWalletDto.getMnemonic()) || !StringUtils.hasLength(ethereumColdWalletDto.getAesPrivateSecret())) {
			// validateMnemonic checks the words against the BIP-39 word list and the checksum;
			// hasLength is false for a null or empty secret.
			return ResponseHandler.generateResponse(HttpStatus.BAD_REQUEST, false , "A valid mnemonic and an AES private secret are required." ,null,null);
		}
		try {
			// generateEthereumColdWallet is @Async, so this call hands the work to an executor and
			// returns. This catch sees only failures raised while handing the work off, not ones
			// from the generation itself.
			ethereumColdWalletService.generateEthereumColdWallet(ethereumColdWalletDto);
		} catch (Exception e) {
			return ResponseHandler.generateResponse(HttpStatus.BAD_REQUEST, false , "something went wrong please try again later." ,null,null);
		}
		
		// A 200 here means only that generation has started. The CSV location reported is the
		// configured keystore path.
		return ResponseHandler.generateResponse(HttpStatus.OK, true , 
				"Ethereum Hd wallet creation is in process. It will take time to generate wallet keep patience:)"
				+ "And the QR code will be generated in this directory "+ethereumColdWalletEnvironmentConfiguration.getEthColdWalletSetupQRCodePath()
				+ " and the WalletInfo.csv you will find in this location "
				+ ethereumColdWalletEnvironmentConfiguration.getEthColdWalletSetupKeystorePath()+"." 
				, null,null);
	}
	
}
