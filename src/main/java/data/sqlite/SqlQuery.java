package data.sqlite;

/**
 * Pairs SQL text with the step that binds its arguments into a program.
 */
public interface SqlQuery {
    String getSql();

    void bindTo(SqlProgram program);
}
