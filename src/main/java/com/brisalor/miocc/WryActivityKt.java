/*
 * Declares only an empty final class, with no fields or methods.
 */
package com.brisalor.miocc;

public final class WryActivityKt {}
