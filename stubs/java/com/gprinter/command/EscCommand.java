package com.gprinter.command;

/**
 * Stands in for com.gprinter.command.EscCommand of the gprinter printer SDK, which no registry
 * serves. Only its ENABLE switch is used here (by LabelCommand.addTear).
 */
public class EscCommand {

    public enum ENABLE {
        ON("ON");

        private final String value;

        ENABLE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
