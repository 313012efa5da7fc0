/*
 * Declares an interface that adds no members beyond those inherited from BaseCallback.
 */
package com.jalnolin;

public interface BankingCallback extends BaseCallback {

}
