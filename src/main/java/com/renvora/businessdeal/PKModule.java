/*
 * Holds two fixed string constants in a class with no methods: a multi-line encoded text block and
 * a numeric identifier. Other code reads them directly as static fields.
 */
package com.renvora.businessdeal;

public class PKModule {
	/**
	 * Kept as one literal with embedded \n breaks, so readers get the multi-line text exactly as
	 * written, including the trailing break.
	 */
	public static final String LOGIN_PK="MIIDfTCCAmWgAwIBAgIKYAEAAAAAAAAAADANBgkqhkiG9w0BAQUFADBWMRYwFAYD\nVQQDDA13d3cuamxwYXkuY29tMQswCQYDVQQGDAJDTjEVMBMGA1UECgwM5ZiJ6IGU\n5pSv5LuYMRgwFgYDVQQLDA/lmInogZTmioDmnK/pg6gwHhcNMTUwNzA4MTM1MzI2\nWhcNNDUwNzA4MTM1MzI2WjBWMRYwFAYDVQQDDA13d3cuamxwYXkuY29tMQswCQYD\nVQQGDAJDTjEVMBMGA1UECgwM5ZiJ6IGU5pSv5LuYMRgwFgYDVQQLDA/lmInogZTm\nioDmnK/pg6gwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCStEjGTAYY\nzA3wbcUMMQZf3QeVUtz1gWE+qhVoSC6PCJrVQ7TySd8GWhGHW5r5Vmjr52FNWBWW\nsRkGfJqSwacEA26nT2InZ2aXp2cS/0eR4VLjsntZfx7QhIWa5Dc5PYIcF49kChSd\nGZ2yNNpfEd/53skZZtkWtdbropLXCcQFsThLuuQVW5EXC9hc0cQgLM/8GRQNX9cE\nFcY7jReRqxnRv4B+71OAKqKS2dzEp1iP9mx9IMRvmXIJcvWPHyNulKfsoaop6fR6\nLTcSDIFFKNivEa1/iSP17o900/2DvHcgtdY4YY8pGEC6tShS/PdlaRssItypnYfn\nAGmuk6VqksznAgMBAAGjTTBLMAkGA1UdEwQCMAAwHQYDVR0OBBYEFK2tI1TCdvPn\nkpHRSD3U7Ua75L1OMB8GA1UdIwQYMBaAFK2tI1TCdvPnkpHRSD3U7Ua75L1OMA0G\nCSqGSIb3DQEBBQUAA4IBAQBhMg/8s8DUelvLYmJqVhzWc73V+psD3LdAq2uSat0D\nysSW6VVQ2EzzHawtTEO4owi/FuJyfum7Nf+1GuI31M0mXQyL6Eps27jh2bul8OeX\nxCPwbDwZMr9mTjndXppKfD1AlUI7VxI3KFFZUnwfzWDTNO/EiO+ET8zrO42xjvmW\nxrtbCpLwJpCwGUoamZxWrGrRRdMxL/UpBFjQBDKH6GQp51eNeBQVYHU6a/M1tOkf\naQ+tpAFn8fufM65kIpr+pv8sIfTljAOfhZH+0ro+/yvAZRK1cKQrSKnqxlMT7EUX\nUVZaefeT2y0cQio1WYXqsFqDM2O7KpDpf9YaTcVfeNsc\n";
	/**
	 * Twenty digits exceed the range of long, so the value has to stay a String rather than become
	 * a number.
	 */
	public static final String  PK_ID="60010000000000000000";

}
