/*
 * Prints i % 3 for i from 0 to 99, cycling 0, 1, 2.
 */
package com.tools;

public class hex {
    public static void main(String[] arg) {
        for(int i=0;i<100;i++){
            System.out.println("---   "+i%3);
        }
    }
}
