package com.jalnolin;

public final class EmptyHolder {
}
