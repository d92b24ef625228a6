/*
 * Pairs each API version label with a number; getApiVersion returns 2 for the label "1.1" and 1
 * for any other string, and throws NullPointerException on null.
 */
package com.garbetra.lib.api.client;

public class Api {
	
	public enum VERSIONS {
		VERSION_1_0 (1, "1.0"),
		VERSION_1_1 (2, "1.1");
		
		private final int NUMBER;

        private final String LABEL;
		
		private VERSIONS(int number, String label) {
            this.NUMBER = number;
            this.LABEL = label;
        }
		
		public int number() { 
			return NUMBER; 
		}
		
		public String label() { 
			return LABEL; 
		}
	}
	
	public int getApiVersion(String apiVersion) {
		return apiVersion.equals(VERSIONS.VERSION_1_1.label()) ? VERSIONS.VERSION_1_1.number() : VERSIONS.VERSION_1_0.number();
	}
}
