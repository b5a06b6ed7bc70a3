-- The tables the framework reads: the SQL that JDBCExecutorImpl runs by id (rows returned as
-- Maps when type is blank or "map", otherwise as beans of the class type names) and the counters
-- of SequenceDaoIbatis.
CREATE TABLE jcf_query (
    id    VARCHAR(100)  NOT NULL PRIMARY KEY,
    query VARCHAR(4000) NOT NULL,
    type  VARCHAR(200)
);

CREATE TABLE jcf_sequence (
    name    VARCHAR(100) NOT NULL PRIMARY KEY,
    next_id INTEGER      NOT NULL
);
