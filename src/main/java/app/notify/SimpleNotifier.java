package app.notify;

public class SimpleNotifier implements Notifier {

}
