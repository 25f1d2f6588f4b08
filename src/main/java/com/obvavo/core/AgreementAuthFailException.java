/*
 * Unchecked exception whose fixed message reports a refused user agreement.
 */
package com.obvavo.core;

public class AgreementAuthFailException extends RuntimeException {
    public AgreementAuthFailException() {
        super("refuse agreement auth , exit !!!");
    }
}
