package com.apptimize;

/* Where the id stamped on events comes from */
enum IdSource {
    USER;

    static IdSource current() {
        return USER;
    }
}
