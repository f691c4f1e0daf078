/*
 * Starts the Spring Boot application and turns on async method support, so wallet generation can
 * run off the request thread.
 */
package com.weltavex.ethereumcoldwallet;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class EthereumColdWallet{
	
	 public static void main(String[] args) {
	        SpringApplication.run(EthereumColdWallet.class, args);
	    }
}
