package app.notify;

public class ExtendedNotifier implements Notifier {

}
