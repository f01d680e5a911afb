package com.zaltevo.logr.trees

/** The level a message is logged at, from least to most severe. */
enum class Priority {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
