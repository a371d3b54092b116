package NorriTix;

final class LoggingCommand extends DatabaseResolver
{
    private final CommandHandler servletImpl;

    public LoggingCommand(Serializer serializer, CommandFactory factory, CommandHandler servletImpl)
    {
        super(serializer, factory);
        this.servletImpl=servletImpl;
    }

    /**
     * Logs the request type and command at level 3 before handing the command on. The reply never
     * carries data.
     */
    @Override
    public CommandResponse execute(CommandRequest request)
        throws Exception
    {
        logger.log(3, session.getId(),CommandRequest.describeType(request.getType())+" "+request.getCommand());
        servletImpl.handle(request.getCommand());

        return new EmptyResponse();
    }

}
