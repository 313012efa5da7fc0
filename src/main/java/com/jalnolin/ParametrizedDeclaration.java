/*
 * Declares an interface joining Annotated3 and LimitState, adding no members.
 */
package com.jalnolin;

public interface ParametrizedDeclaration extends Annotated3, LimitState {
}
