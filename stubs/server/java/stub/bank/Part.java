/*
 * Stand-in for the bank's server (the real one can't be had): one part of the app (start, common,
 * registration, transfers ...) registers its server methods and validateService codes here. Each
 * part is one class beside the others, listed in Parts.
 */
package stub.bank;

public interface Part {
    void register(Registry registry);
}
