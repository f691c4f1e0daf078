/*
 * Holds one derived wallet: its index, derivation path, address, hex public key and encrypted
 * private key, each written as one CSV column.
 */
package com.weltavex.ethereumcoldwallet.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EthereumColdWalletBean {
    private int index;
    private String derivationPath;
    private String walletAddress;
    private String publicKey;
    private String encryptedPrivateKey;
}
