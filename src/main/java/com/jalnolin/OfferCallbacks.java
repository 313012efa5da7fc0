/*
 * Declares only callback contracts, with no behavior: the outer interface exposes a name, handler
 * and session and sends or receives byte arrays through a Sender or Binder2. The nested interfaces
 * form a tree, since Visitor opens child Visitors and Readers and Reader can open a Visitor in
 * turn; Receiver extends Sender with an indexed visitor.
 */
package com.jalnolin;

public interface OfferCallbacks {
    String getName();

    OfferHandler getHandler();

    void sendData(Sender sender, byte[] bArr);

    void receiveData(Binder2 reader, byte[] bArr);

    ClassId getSession();

    public interface Receiver extends Sender {
        Visitor openIndexedVisitor(int index, ClassId classId, SourceElement sourceElement);
    }

    public interface Sender {
        void end();

        Visitor openVisitor(ClassId classId, SourceElement sourceElement);
    }

    public interface Reader {
        void done();

        void addValue(Object value);

        void addTypeValue(TypeValue value);

        Visitor addNested(ClassId classId);

        void addClassEntry(ClassId classId, ClassName entryName);
    }

    public interface Binder2 {
        Sender bindSender(ClassName className, String str, Object obj);

        Receiver bindReceiver(ClassName className, String str);
    }

    public interface Visitor {
        void finish();

        void putValue(ClassName name, Object value);

        Visitor openNested(ClassName name, ClassId classId);

        Reader openReader(ClassName name);

        void putTypeValue(ClassName name, TypeValue value);

        void putClassEntry(ClassName name, ClassId classId, ClassName entryName);
    }
}
