package com.melvelio.aravali.enums

/**
 * What a database task does with its entity: the repos' databaseTask calls and the AsyncTasks in
 * database/ branch on it, and hand it back to their listeners.
 */
enum class DatabaseTaskType {
    GET,
    INSERT,
    UPDATE,
    DELETE,
    DELETEALL
}
