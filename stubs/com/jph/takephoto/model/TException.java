// Replacement for TakePhoto's TException: the checked exception onCrop declares.
package com.jph.takephoto.model;

public class TException extends Exception {
}
