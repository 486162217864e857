package data.sqlite;

/**
 * Adds the run and single-value query calls on top of SqlProgram's binding calls.
 */
public interface SqlStatement extends SqlProgram {
    void execute();

    String simpleQueryForString();

    long executeInsert();

    long simpleQueryForLong();

    int executeUpdateDelete();
}
