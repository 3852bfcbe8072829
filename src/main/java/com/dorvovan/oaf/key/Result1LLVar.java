package com.dorvovan.oaf.key;

/**
 * A device reply to a key or terminal instruction: the instruction, its state (0 = success) and
 * the data returned.
 */
public class Result1LLVar {

    public enum Instruction {
        TERMINAL_SET_ATTRIBUTE, SET_PUBLIC_KEY, SET_AID, UPDATE_MASTER_KEY, UPDATE_WORKING_KEY,
        DEVICE_CHECK_MAC, SET_PK_CERTIFICATE, DEVICE_DESBYTMSKEY
    }

    private final Instruction instruction;
    private final int state;
    private final byte[] var;

    public Result1LLVar(Instruction instruction, int state, byte[] var) {
        this.instruction = instruction;
        this.state = state;
        this.var = var;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public int getState() {
        return state;
    }

    public byte[] getVar() {
        return var;
    }
}
