/*
 * Checked exception that carries only the message handed to Exception.
 */
package com.maximeroussy.invitrode;

public class WordLengthException extends Exception{

    public WordLengthException(String message){
        super(message);
    }

}
