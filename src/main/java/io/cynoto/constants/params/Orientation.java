/*
 * Direction codes for parameters: UP is 1 and DOWN is 0.
 */
package io.cynoto.constants.params;

public enum Orientation {
   UP(1),DOWN(0);

    private int value;

    private Orientation(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
